/*
 * Per-request settings built through the nested Builder: whether a stored response is shown before
 * the network call, whether it is shown after a failed call, whether a successful response is
 * stored, and the tag used as the storage key. Builder setters return the builder for chaining,
 * and build() copies the current values into a new HttpOptions.
 */
package com.obbetia.skyclientcenter.base.http.intenal;

public class HttpOptions {

    private boolean cacheOnBefore = false;//访问网络之前是否先显示缓存

    private boolean cacheOnAfater = false;//访问网络失败后，是否显示缓存

    private boolean cacheMemory = false;//是否缓存到文件

    private String tag;

    public HttpOptions(Builder builder){
        this.cacheOnAfater = builder.cacheOnAfater;
        this.cacheOnBefore = builder.cacheOnBefore;
        this.cacheMemory = builder.cacheMemory;
        this.tag = builder.tag;
    }

    public boolean showCacheOnBefore(){
        return cacheOnBefore;
    }

    public boolean showCacheOnAfater(){
        return cacheOnAfater;
    }

    public String getTag(){
        return tag;
    }

    public boolean cacheMemory(){
        return cacheMemory;
    }

    public static class Builder{
        private boolean cacheOnBefore = false;//访问网络之前是否先显示缓存

        private boolean cacheOnAfater = false;//访问网络失败后，是否显示缓存

        /**
         * An empty tag, the default, turns off every cache read and write, because the client
         * checks for a non-empty tag first.
         */
        private String tag="";  //缓存数据用的key

        private boolean cacheMemory = false;//是否缓存到文件

        public Builder(){

        }

        public Builder cacheOnBefore(boolean cacheOnBefore){
            this.cacheOnBefore = cacheOnBefore;
            return this;
        }

        public Builder cacheOnAfater(boolean cacheOnAfater){
            this.cacheOnAfater = cacheOnAfater;
            return this;
        }

        public Builder setTag(String tag){
            this.tag = tag;
            return this;
        }

        public Builder cacheMemory(boolean cacheMemory){
            this.cacheMemory = cacheMemory;
            return this;
        }

        public HttpOptions build(){
            return new HttpOptions(this);
        }
    }
}
