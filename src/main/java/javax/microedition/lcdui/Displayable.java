package javax.microedition.lcdui;

/**
 * What a Display can show. The only kind here is Canvas.
 */
public abstract class Displayable {
}
