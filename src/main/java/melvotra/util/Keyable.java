/*
 * Lets an object carry an Integer key that can be read and replaced.
 */
package melvotra.util;

public interface Keyable {

    public void setKey(Integer key);

    public Integer getKey();
    
}
