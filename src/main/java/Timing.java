public interface Timing {
	int angle10 = GameCanvas.degreesToAngle(10);
	int angle15 = GameCanvas.degreesToAngle(15);
	int angle30 = GameCanvas.degreesToAngle(30);
	int angle45 = GameCanvas.degreesToAngle(45);
	/**
	 * The null cast is never dereferenced, because static fields are resolved by type.
	 */
	int angle15Copy = ((Timing) null).angle15;
	int angle30Copy = ((Timing) null).angle30;
	int angle45Copy = ((Timing) null).angle45;
	int angle10Copy = ((Timing) null).angle10;
	/** angle step per frame of a spin around a pole */
	int spinStep = angle15;
	/** the swing of a hanging platform stays within this angle either side */
	int swingLimit = angle45;
	/** (kind, depth) pairs: the drawing order; the layers' record draws first */
	int[] depthByKind = {201, 0, 1, 60};
	/** (kind, depth2) pairs: the update order; doors before the player (up at a door goes through it, not up), the camera area last */
	int[] depth2ByKind = {12, 5, 1, 10, 3, 90};
}
