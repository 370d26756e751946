/*
 * A node of a menu tree that holds a value, a title, a position and children keyed by integer slot
 * in a HashMap, while subclasses supply the view. A node built with a non-empty value, a non-empty
 * title or a non-zero position starts with a NullTreeItem at slot 0. As a result its child count
 * is 1 before any real child is added, and addChild(0, ...) replaces that entry. getChild and
 * removeChildAt both assume that slots run contiguously from 0. toString concatenates the child
 * descriptions recursively.
 */
package com.obbetia.skyclientcenter.monitor.view;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class TreeItem {

    private String value="";
    private String title="";
    private int position;
    private HashMap<Integer,TreeItem> children=new HashMap<Integer,TreeItem>();

    /**
     * Tree构造函数。非空Tree会在位置0预先放入一个空Tree作为子菜单
     * @param value
     * @param title
     * @param position
     */
    public TreeItem(String value,final String title,final int position){
        this.value = value;
        this.title = title;
        this.position=position;
        // For example, ("", "", 0) gets no child, while ("a", "", 0) gets a NullTreeItem at slot
        // 0. value and title must be non-null, because equals is called on both.
        if(!this.value.equals("")||!this.title.equals("")||this.position!=0){
            children.put(0,new NullTreeItem());
        }
    }

    /**
     * 每一个Tree根据需要实现自己的getView方法，造其需要的子菜单布局给调用方
     * @param context
     * @return 子菜单布局
     */
    abstract public View getView(Context context);

    /**
     *获得Tree的值
     * @return Tree的value值
     */
    public String getValue() {
        return value;
    }

    /**
     * 设置Tree的值
     * @param value
     */
    public void setValue(final String value) {
        this.value = value;
    }

    /**
     * 获得Tree的title值
     * @return Tree的title
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置Tree的title
     * @param title
     */
    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * 获得Tree的position，供Tree调用方用来区分不同的Tree，没有其他作用
     * @return Tree的position
     */
    public int getPosition() {
        return position;
    }

    /**
     * 设置position。
     * @param position
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 在指定的位置添加子菜单Tree
     * @param position 要求从0开始依次添加
     * @param newChild 新添加的子Tree
     */
    public void addChild(final int position,final TreeItem newChild) {
        // Putting at an occupied slot replaces the child that was there, as with the slot-0 entry
        // from the constructor.
        children.put(position,newChild);
    }

    // 删除指定位置的子菜单
    public void removeChildAt(int position, TreeItem child) {
        // Removal goes by slot. Later children then shift down one key until the first missing
        // key. For example, with slots 0 to 3, removing 1 moves the old 2 to 1 and the old 3 to 2.
        // An absent slot leaves the map unchanged.
        if(children.containsKey(position)){
            children.remove(position);
            for(int i=position+1;children.containsKey(i);i++){
                children.put(i-1,children.remove(i));
            }
        }
    }

    /**
     * 获得指定位置的子菜单Tree
     * @param position 要求position在当前子菜单的数量以内，即已经添加过的子菜单
     * @return 位置为position的子菜单Tree；没有子菜单或position超出子菜单数量时返回null
     */
    public TreeItem getChild(int position) {
        // Any position at or beyond the child count gives null. A negative position passes the
        // size check but matches no key, so it gives null as well.
        return hasChildren()&&children.size()>position?children.get(position):null;
    }

    /**
     * 统计当前Tree所有的子菜单数量，Tree若为空，统计子菜单数量为0.
     * @return 当前Tree的子菜单数量
     */
    public int getChildrenCount() {
        return hasChildren()?children.size():0;
    }

    /**
     * 当前Tree是否有子菜单
     * @return 有子菜单：true；没有子菜单：false
     */
    public boolean hasChildren(){
        return children==null||children.size()==0?false:true;
    }

    /**
     * 显示当前的tree结构
     * @return  value:xxx, positionxxx children:...，依次拼接所有子菜单的结构
     */
    @Override
    public String toString(){
        StringBuilder sb=new StringBuilder();
        sb.append("value:").append(value).append(", position").append(position);
        if(hasChildren()){
            sb.append(" children:");
            // Children are visited in HashMap iteration order, which the map does not promise to
            // follow the slot order. Their strings are appended back to back with no separator and
            // without titles.
            Iterator<Map.Entry<Integer,TreeItem>>entries=children.entrySet().iterator();
            while(entries.hasNext()){
                Map.Entry<Integer,TreeItem>entry=entries.next();
                Integer position = entry.getKey();
                TreeItem tmp=entry.getValue();
                sb.append(tmp.toString());
            }
        }
        return sb.toString();
    }
}
