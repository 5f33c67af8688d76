/*
 * Attribute store shared across the process: every accessor is static and delegates to one
 * ParamValue, so keys are case-insensitive and a value set by any caller is visible to all of
 * them.
 */
package es.mitera.amialcance.buttonsinterface.architecture.persistence;

import java.io.Serializable;

public class Session implements Serializable {
	private static Session session;
	private static ParamValue parameters = new ParamValue();

	/**
	 * Creates the single instance lazily on the first call; the instance holds no state of its
	 * own.
	 */
	public static Session Instance() {
		if(session==null)
			session= new Session();
		return session;
	}
	
    public static void setAttributeString( String hash, String attr) {
    	parameters.setAttributeString(hash, attr);
        }
    public static String getAttributeString(String hash, String Defaultvalue) {  
	    return parameters.getAttributeString(hash, Defaultvalue);
	    }
   public static void setAttribute( String hash, Object attr) {
    	parameters.setAttribute(hash, attr);
        }
      public static Object getAttribute(String hash, Object Defaultvalue) {
            return parameters.getAttribute(hash, Defaultvalue);
      }
      /**
       * Passes on ParamValue.removeAttribute's answer: false for a missing key or for a null
       * stored value.
       */
      public static boolean removeAttribute(String hash) {

          boolean out = false;

          try {

          if (parameters.removeAttribute(hash))
          out = true;

          } catch (Exception e) {

          }

          return out;

          }
}
