/*
 * A connection's source: it reports whether it fired and carries a saved ID.
 */
package entities.trigger;

public interface ITrigger {
   boolean isTriggered();

   long getID();
}
