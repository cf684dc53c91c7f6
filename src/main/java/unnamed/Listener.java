/*
 * Callback that receives a widget action code together with the object that raised it.
 */
package unnamed;

public interface Listener {
   public void onAction(Object source, int code);
}
