/*
 * Maps each numeric process id to the class annotated with that id under a root package, scanned
 * once by buildProcesses. getProcess returns null for an id with no class, or before the scan has
 * run.
 */
package es.mitera.amialcance.buttonsinterface.architecture.factories;

import android.content.Context;

import es.mitera.amialcance.buttonsinterface.architecture.annotations.Process;
import es.mitera.amialcance.buttonsinterface.architecture.factories.utils.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ProcessFactory {
    private static boolean built=false;
    private static HashMap<Integer,Class> hashMapProcess =new HashMap<Integer,Class>();
    public static void buildProcesses(String rootPackage,Context ctx) {
        try {
            if (!built) {
                ArrayList<Class<?>> classes = PackageUtil.getClassesOfPackage(rootPackage, ctx, Process.class);
                for (int i=0;i<classes.size();i++) {
                    // Only the first class found for an id is kept; a failed scan leaves built
                    // false so a later call retries.
                    if (!hashMapProcess.containsKey(new Integer(classes.get(i).getAnnotation(Process.class).idProcess()))) {
                        hashMapProcess.put(new Integer(classes.get(i).getAnnotation(Process.class).idProcess()),classes.get(i));
                    }
                }
                built = true;
            }
        }catch (Exception e){
            built=false;
            e.printStackTrace();
        }
    }
    /**
     * Callers instantiate the returned class themselves, so each dispatch gets a fresh process
     * object.
     */
    public static Class getProcess(int idProcess){
        Class c=null;
        try{
            if(hashMapProcess.containsKey(new Integer(idProcess))){
                c= hashMapProcess.get(new Integer(idProcess));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return c;
    }


}
