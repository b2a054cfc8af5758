/*
 * A connection's target: it reacts to trigger() and carries a saved ID.
 */
package entities.trigger;

public interface ITriggerable {
   void trigger();

   long getID();
}
