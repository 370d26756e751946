/*
 * Reads two Android system properties on every call, with no caching, to report whether the build
 * is a mixed OS type and which user scene is active. getCoocaaMixOSScene turns the scene string
 * into an enum value, and the three isCurrent*Scene checks each test that result. Together the
 * checks cover every enum value exactly once.
 */
package com.obbetia.framework.skysdk.android;

import android.os.SystemProperties;

public class CoocaaOSTypeChecker {
    
    public enum CooaaMixOSScene{
        SCENE_DEFAULT, //默认场景
        SCENE_NORMAL, //正常模式
        SCENE_CHILD,//儿童模式
        SCENE_OLD, //老人模式
        SCENE_NATIVE,
        SCENE_THIRDPARTY
    }
    
    public static boolean isMixedCoocaaOSType(){
        boolean flag = false;
        String str = SystemProperties.get("ro.build.ccos.type", "intact");
        // The default "intact" fails the suffix test, so an unset property gives false. Any value
        // ending in "mix", including "mix" alone, gives true.
        if(str != null && str.endsWith("mix")) {
            flag = true;
        }
        return flag;
    }
    
    public static boolean isCurrentChildScene(){
        CooaaMixOSScene sceneType = getCoocaaMixOSScene();
        return (sceneType == CooaaMixOSScene.SCENE_CHILD);
        
    }
    
    public static boolean isCurrentNormalScene(){
        CooaaMixOSScene sceneType = getCoocaaMixOSScene();
        // Every scene except child and old counts as normal, including the idle default.
        return (sceneType == CooaaMixOSScene.SCENE_DEFAULT
                || sceneType == CooaaMixOSScene.SCENE_NORMAL
                || sceneType == CooaaMixOSScene.SCENE_THIRDPARTY
                || sceneType == CooaaMixOSScene.SCENE_NATIVE);
        
    }
    
    public static boolean isCurrentOldScene(){
        CooaaMixOSScene sceneType = getCoocaaMixOSScene();
        return (sceneType == CooaaMixOSScene.SCENE_OLD);
        
    }
    
    public static CooaaMixOSScene getCoocaaMixOSScene() {
        String value = SystemProperties.get("coocaa.user.scene", "idle");
                // Matching is exact and case-sensitive. "Child" falls to the last else branch and
                // becomes SCENE_NORMAL, as does any unknown value, while an unset property reads
                // as "idle" and maps to SCENE_DEFAULT.
                if(value != null){
                    if(value.equals("idle")){
                        return CooaaMixOSScene.SCENE_DEFAULT;
                    }else if(value.equals("normal")){
                        return CooaaMixOSScene.SCENE_NORMAL;
                    }else if(value.equals("child")){
                        return CooaaMixOSScene.SCENE_CHILD;
                    }else if(value.equals("old")){
                        return CooaaMixOSScene.SCENE_OLD;
                    }else if(value.equals("native")){
                        return CooaaMixOSScene.SCENE_NATIVE;
                    }else if(value.equals("thirdapp")){
                        return CooaaMixOSScene.SCENE_THIRDPARTY;
                    }else{
                        return CooaaMixOSScene.SCENE_NORMAL;
                    }
                }
        return CooaaMixOSScene.SCENE_NORMAL;
    }

}
