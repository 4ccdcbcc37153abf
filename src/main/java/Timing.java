public interface Timing {
	int ms10 = GameCanvas.degreesToAngle(10);
	int ms15 = GameCanvas.degreesToAngle(15);
	int ms30 = GameCanvas.degreesToAngle(30);
	int ms45 = GameCanvas.degreesToAngle(45);
	/**
	 * The null cast is never dereferenced, because static fields are resolved by type.
	 */
	int ms15Copy = ((Timing) null).ms15;
	int ms30Copy = ((Timing) null).ms30;
	int ms45Copy = ((Timing) null).ms45;
	int ms10Copy = ((Timing) null).ms10;
	/** angle step per frame of a spin around a pole */
	int spinStep = ms15;
	/** the swing of a hanging platform stays within this angle either side */
	int swingLimit = ms45;
	/** (kind, depth) pairs: the drawing order; the layers' record draws first */
	int[] depthByKind = {201, 0, 1, 60};
	/** (kind, depth2) pairs: the update order; doors before the player (up at a door goes through it, not up), the camera area last */
	int[] depth2ByKind = {12, 5, 1, 10, 3, 90};
}
