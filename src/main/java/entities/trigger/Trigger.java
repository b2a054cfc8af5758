/*
 * An invisible static area that latches to triggered the first time a Hero fixture begins contact
 * with it. The contact handler registered in the constructor sets the flag and never asks to be
 * removed. Nothing here resets the flag, so once it is set, isTriggered stays true. The ID,
 * position and size are serialized so that connection elements can refer to this trigger by its
 * ID.
 */
package entities.trigger;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.hero.Hero;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import physics.FixtureEntityContactHandler;
import physics.Simulator;

import utils.XMLUtils;

public class Trigger extends Entity implements ITrigger {
   public Trigger(long id, Vector2 position, Vector2 size, Simulator s) {
      super(position, size.x, size.y, s);
      Fixture main = createPolygonFixture(body, size, 1, 1, 2, 1, true);
      this.id = id;
      // The anonymous handler writes to the outer object's flag through Trigger.this. Its removeMe
      // returns false, which keeps it registered with the simulator's contact listener.
      s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(main, Hero.class) {
         public void onBegin(Contact c, Fixture a, Fixture b) {
            super.onBegin(c, a, b);
            Trigger.this.triggered = true;
         }

         public boolean removeMe() {
            return false;
         }
      });
   }

   protected Body createBody(Vector2 position, Simulator s) {
      return createBody(s, position, BodyDef.BodyType.StaticBody, this);
   }

   public int getZ() {
      // Z order 1, below Connection's 999999.
      return 1;
   }

   public boolean isDead() {
      return false;
   }

   private boolean triggered = false;
   private final long id;

   public boolean isTriggered() {
      return this.triggered;
   }

   public long getID() {
      return this.id;
   }

   public void serialize(Document d, Element appendTo) {
      Element e = d.createElement("trigger");
      e.setAttribute("id", XMLUtils.serializeLong(this.id));
      e.setAttribute("position", XMLUtils.serializeVector(this.position));
      e.setAttribute("size", XMLUtils.serializeVector(this.size));
      appendTo.appendChild(e);
   }

   public static Trigger parse(Attributes atts, Simulator s) {
      long id = XMLUtils.parseLong(atts, "id", true, 0L);
      Vector2 position = XMLUtils.parseVector(atts, "position", true);
      Vector2 size = XMLUtils.parseVector(atts, "size", true);
      return new Trigger(id, position, size, s);
   }
}
