/*
 * Checks background drawing against a Mockito mock of SpriteBatch, which records the x and y of
 * each draw call instead of rendering. The headless support is started and the atlases are loaded
 * once, before any test builds a skyline.
 */
package background;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.xml.sax.helpers.AttributesImpl;

import support.Headless;

import utils.TextureLoader;

/**
 * The background manager's draw order and a skyline read from level data, drawn into a mocked
 * SpriteBatch.
 */
class BackgroundTest {

	@BeforeAll
	static void start() {
		Headless.start();
		TextureLoader.loadAtlases();
	}

	@Test
	void objectsOfOneLayerAreDrawnInTheOrderTheyWerePlaced() {
		Camera camera = new Camera();
		BackgroundObjectManager bom = new BackgroundObjectManager();
		// An update follows each add, as it would over three frames, with the skylines at x = 1, 2
		// and 3.
		for (int i = 1; i <= 3; i++) {
			bom.add(new Skyline(new Vector2(i, 0), camera, 0, 2));
			bom.update(0.016f);
		}
		SpriteBatch sb = mock(SpriteBatch.class);
		bom.drawBack(sb, camera);
		ArgumentCaptor<Float> x = ArgumentCaptor.forClass(Float.class);
		ArgumentCaptor<Float> y = ArgumentCaptor.forClass(Float.class);
		// Exactly three draws are expected, and the captor keeps them in call order, so the x list
		// shows the draw order.
		verify(sb, times(3)).draw(any(TextureRegion.class), x.capture(), y.capture());
		// the skyline placed last overlaps the others
		assertEquals(Arrays.asList(8f - 64, 16f - 64, 24f - 64), x.getAllValues());
	}

	@Test
	void skylineWithoutZIsDrawnAtItsPlace() {
		Camera camera = new Camera();
		// Moving the camera away from the origin is what gives the test weight: the expected
		// position must not change with it.
		camera.move(20, 10);
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "", "position", "CDATA", "3.0,4.0");
		// No z attribute is given, so Skyline.parse uses its own default layer.
		atts.addAttribute("", "", "id", "CDATA", "0");
		Skyline skyline = Skyline.parse(atts, camera, null);
		SpriteBatch sb = mock(SpriteBatch.class);
		skyline.draw(sb, camera);
		ArgumentCaptor<Float> x = ArgumentCaptor.forClass(Float.class);
		ArgumentCaptor<Float> y = ArgumentCaptor.forClass(Float.class);
		// A plain verify expects exactly one draw call.
		verify(sb).draw(any(TextureRegion.class), x.capture(), y.capture());
		// the map editor's layer 1: fixed in the world, no parallax
		assertEquals(3 * 8 - 64, x.getValue(), 0.001f);
		// 4.0 world units at 8 pixels each is 32, and 32 minus 16 gives 16.
		assertEquals(4 * 8 - 16, y.getValue(), 0.001f);
	}
}
