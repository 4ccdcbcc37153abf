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
}
