/*
 * Finds annotated classes under a root package once and keeps them in static, name-keyed maps for
 * the rest of the program. Module classes are instantiated here and kept as shared instances,
 * while pojo classes are kept as classes for callers to instantiate. buildModules must run before
 * any lookup, since every getter only reads the maps. Names are lowercased both when stored and
 * when looked up, so matching ignores case.
 */
package es.mitera.amialcance.buttonsinterface.architecture.factories;

import android.content.Context;

import de.greenrobot.event.EventBus;

import es.mitera.amialcance.buttonsinterface.architecture.annotations.Module;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Pojo;
import es.mitera.amialcance.buttonsinterface.architecture.factories.utils.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ModuleFactory {
    private static HashMap<String,Object> hashMapModules= new HashMap<String,Object>();
    private static HashMap<String,Class> hashMapPojos= new HashMap<String,Class>();
    /**
     * Set only after both scans finish; a failed scan leaves it false so the next call retries,
     * skipping names already stored.
     */
    private static boolean built=false;

    public static void buildModules(String rootPackage,Context ctx){
        try {
            if (!built){
                ArrayList<Class<?>> modules = PackageUtil.getClassesOfPackage(rootPackage, ctx, Module.class);
                for (Class<?> clazz : modules) {

                    // The first class found for a name wins; later duplicates are neither
                    // instantiated nor stored.
                    if (!hashMapModules.containsKey(clazz.getAnnotation(Module.class).name().toLowerCase())){
                        Object o=clazz.newInstance();
                        hashMapModules.put(clazz.getAnnotation(Module.class).name().toLowerCase(),o);
                    }
                }
                ArrayList<Class<?>> pojos = PackageUtil.getClassesOfPackage(rootPackage, ctx, Pojo.class);
                for(Class<?> clazz : pojos) {

                    if(!hashMapPojos.containsKey(clazz.getAnnotation(Pojo.class).name().toLowerCase())) {
                        hashMapPojos.put(clazz.getAnnotation(Pojo.class).name().toLowerCase(),clazz);

                    }
                }
                built =true;
            }
        }catch(Exception e){
            built=false;
            e.printStackTrace();
        }
    }

    public static Object getObjectByModule(String name){
        Object o=null;
        try{
            o=hashMapModules.get(name.toLowerCase());
        }catch(Exception e){
            e.printStackTrace();
        }
        return o;
    }
    /**
     * Same lookup as getObjectByModule; a null name throws inside the try and yields null.
     */
    public static Object getModuleByName(String name){
        Object o=null;
        try{
            o=hashMapModules.get(name.toLowerCase());
        }catch(Exception e){
            e.printStackTrace();
        }
        return o;
    }

    public static void unregisterAllModules() {
        for(Object o:hashMapModules.values()){
            try{
                // Any failure is swallowed so the loop still reaches the remaining instances.
                EventBus.getDefault().unregister(o);
            }catch (Exception e){

            }
        }
    }
    public static Class getClassPojo(String name){
        Class c=null;
        try{
            c=hashMapPojos.get(name.toLowerCase());
        }catch(Exception e){
            e.printStackTrace();
        }
        return c;
    }

}
