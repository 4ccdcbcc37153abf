/*
 * Checks MediaMixer's frame timing on a hand-built Sprite holding one two-frame sequence, advanced
 * in milliseconds. 40 ms passes frame 0's single 33 ms tick. 59 ms more makes 99, the 1 + 2 ticks
 * of the one loop, so play(0, 1) is done and stays on the last frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.selnorex.vm.J2meTestRunner;

@RunWith(J2meTestRunner.class)
public class MediaMixerTest {

	@Test
	public void anAnimationStepsByItsFrameTimesAndEndsAfterItsLoops() {
		// one sequence of two frames lasting 1 and 2 ticks of 33 ms
		Sprite sprite = new Sprite();
		sprite.frameIndexBytes = new byte[] {2};
		sprite.frameDataStart = new short[] {0};
		sprite.seqBytes = new byte[] {1, 2};
		MediaMixer animation = new MediaMixer(sprite, 0, 0);
		animation.play(0, 1);
		animation.advance(40);
		assertEquals(1, animation.frame);
		animation.advance(59);
		assertTrue(animation.isDone());
		assertEquals(1, animation.frame);
	}
}
