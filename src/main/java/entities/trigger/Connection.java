/*
 * Links one trigger to one triggerable. Every update polls the trigger, and once it reports
 * triggered, the connection fires the triggerable and marks itself dead. It has no real geometry,
 * only a zero-size static body at the origin. It saves just the two IDs, and parse resolves those
 * IDs back to objects through the two mapper interfaces supplied by the caller.
 */
package entities.trigger;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import physics.Simulator;

import utils.XMLUtils;

public class Connection extends Entity {
   /**
    * Resolves a saved ID to a live triggerable while parsing.
    */
   public interface IDTriggerableMapper {
      ITriggerable get(long id);
   }

   public interface IDTriggerMapper {
      ITrigger get(long id);
   }

   public Connection(ITrigger trigger, ITriggerable triggerable, Simulator s) {
      super(new Vector2(), 0.0F, 0.0F, s);
      this.trigger = trigger;
      this.triggerable = triggerable;
   }

   protected Body createBody(Vector2 position, Simulator s) {
      return createBody(s, position, BodyDef.BodyType.StaticBody, this);
   }

   private boolean dead = false;

   public boolean isDead() {
      return this.dead;
   }

   public int getZ() {
      // A very large Z value, far above Trigger's 1.
      return 999999;
   }

   public void serialize(Document d, Element appendTo) {
      Element e = d.createElement("connection");
      e.setAttribute("triggerID", XMLUtils.serializeLong(this.trigger.getID()));
      e.setAttribute("triggerableID", XMLUtils.serializeLong(this.triggerable.getID()));
      appendTo.appendChild(e);
   }

   public static Connection parse(Attributes atts, IDTriggerMapper triggerMapper, IDTriggerableMapper triggerableMapper, Simulator s) {
      // Both ID attributes are parsed with a fallback of 0. Whatever the mappers return for an ID
      // is stored as is.
      ITrigger trigger = triggerMapper.get(XMLUtils.parseLong(atts, "triggerID", true, 0L));
      ITriggerable triggerable = triggerableMapper.get(XMLUtils.parseLong(atts, "triggerableID", true, 0L));
      return new Connection(trigger, triggerable, s);
   }

   private final ITrigger trigger;
   private final ITriggerable triggerable;

   public void update(float dTime) {
      super.update(dTime);
      if(this.trigger.isTriggered()) {
         this.triggerable.trigger();
         this.dead = true;
      }

   }
}
