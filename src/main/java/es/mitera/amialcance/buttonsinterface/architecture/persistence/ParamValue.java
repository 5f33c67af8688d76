/*
 * Attribute map whose keys are case-insensitive: every setter and getter lower-cases the key
 * first, so "UserId" and "userid" reach the same entry. Both getters return the caller's default
 * only when the key is absent.
 */
package es.mitera.amialcance.buttonsinterface.architecture.persistence;

import java.util.HashMap;

public class ParamValue {
	private HashMap<String, Object> attributes ;
	/**
	 * Returns the live backing map, so reads or writes made through it skip the key lower-casing.
	 */
	public HashMap<String, Object> getAttributes(){
		return this.attributes;
	}	
	public void setAttributeString(String hash, String attr){
		attributes.put(hash.toLowerCase(), attr);
	}
    /**
     * A null hash throws from toLowerCase before the try, so the caller gets the exception.
     */
    public String getAttributeString(String hash, String Defaultvalue) {    
    	
    	String out = Defaultvalue;
    	if (attributes.containsKey(hash
    			.toLowerCase())) {
    		try {
    			out = (String) attributes.get(hash.toLowerCase());
    		} catch (Exception e) {
    			// A stored value that is not a String fails the cast, and the method then returns
    			// null instead of the default.
    			out = null;

    			e.printStackTrace();
    		}
    	}

    	return out;

    }
	public ParamValue(){
		this.attributes = new HashMap<String, Object>();
	}
	
      public void setAttribute( String hash, Object attr) {
        	attributes.put(hash.toLowerCase(), attr);
            }

        public Object getAttribute(String hash, Object Defaultvalue) {
            Object out = Defaultvalue;
            if(attributes.containsKey(hash.toLowerCase())) {
            try {
            out = attributes.get(hash.toLowerCase());            
            } catch (Exception e) { 
                  out = null;

                  e.printStackTrace();
            }
            }

            
            return out;

      }
        
      /**
       * Returns true only when the removed value was non-null. A key mapped to null is still
       * removed but gives false, and a null hash is caught and gives false.
       */
      public boolean removeAttribute(String hash) {

            boolean out = false;

            try {

            // keys are stored lower-cased
            if (attributes.remove(hash.toLowerCase()) != null)
            out = true;

            } catch (Exception e) {

            }

            return out;

            }
}
