/*
 * Tests Sprite's font measuring, frame rectangle reading and palette drawing. Each test fills by
 * hand only the Sprite tables that its path reads.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.selnorex.vm.J2meTestRunner;
import com.selnorex.vm.core.GraphicsImpl;
import com.selnorex.vm.core.ImageImpl;

@RunWith(J2meTestRunner.class)
public class SpriteTest {

	@Test
	public void letterSpacingWidensMeasuredText() {
		// 'a' is glyph 0 (other characters glyph 1), 5 pixels wide, with 2 pixels between letters
		Sprite font = new Sprite();
		// Both glyphIndex entries point at glyph 0, so each character measures 5 wide.
		// measureString leaves its result in the static Sprite.textWidth, with spacing only
		// between letters, giving 19 for three letters.
		font.glyphIndex = new short[] {0, 0};
		font.glyphAdvances = new short[] {5};
		font.glyphOffsetsY = new short[3];
		font.setCharMap(new short[] {1, 'a', 0});
		font.letterSpacing = 2;
		font.measureString("aaa");
		assertEquals(5 + 2 + 5 + 2 + 5, Sprite.textWidth);
	}

	@Test
	public void frameRectanglesStoredAsBytesAreRead() {
		Sprite sprite = new Sprite();
		sprite.boundsTable = new short[] {0, 1};
		// The first value is read as signed and the last as unsigned, so -2 stays -2 while (byte)
		// 200 comes back as 200.
		sprite.frameRectBytes = new byte[] {-2, 3, 4, (byte) 200};
		int[] rect = new int[4];
		sprite.getFrameRect(0, 0, rect, 0);
		assertArrayEquals(new int[] {-2, 3, 4, 200}, rect);
	}

	@Test
	public void paletteAlphaShowsInDrawnFrames() {
		// one opaque blue pixel, palette indices one a byte (encoding 22018), made fully transparent
		Sprite sprite = new Sprite();
		sprite.featureFlags = 0x1000000;
		sprite.currentFrameMap = -1;
		sprite.frameTypes = new byte[] {0};
		sprite.frameWidths = new short[] {1};
		sprite.frameHeights = new short[] {1};
		sprite.palettes = new int[][] {{0xFF0000FF}};
		sprite.encoding = 22018;
		sprite.pixelData = new byte[] {0};
		sprite.frameDataOffsets = new int[] {0};
		// After setPaletteAlpha(0, 0), the only palette colour draws with alpha 0, so the 1x1
		// image keeps pixel value 0 rather than turning opaque blue.
		sprite.setPaletteAlpha(0, 0);
		ImageImpl image = ImageImpl.createImage(1, 1);
		sprite.paintModule(new Graphics(new GraphicsImpl(image)), 0, 0, 0, 0);
		assertEquals(0, image.getBitmap().getPixel(0, 0));
	}
}
