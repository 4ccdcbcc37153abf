import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
	static Graphics targetGraphics;
	
	/** Used for decoding frame pixels */
	static int[] pixelBuffer;
	
	/** Width of the last measured text */
	static int textWidth;
	
	/** Used for flipped and rotated frame pixels */
	static int[] flipBuffer;
	
	/** Height of the last measured text */
	static int textHeight;
	
	static byte[] emptyBytes;
	
	/// Rectangle collected while measuring, in xmin,ymin,xmax,ymax format
	static int clipMinX;
	static int clipMinY;
	static int clipMaxX;
	static int clipMaxY;
	
	protected static final byte[] PNG_SIGNATURE =
	{ (byte) 137, 80, 78, 71, 13, 10, 26, 10 };
	protected static final byte[] IHDR_TYPE =
	{ 73, 72, 68, 82 };
	protected static final byte[] PLTE_TYPE =
	{ 80, 76, 84, 69 };
	protected static final byte[] TRNS_TYPE =
	{ 116, 82, 78, 83 };
	protected static final byte[] IDAT_TYPE =
	{ 73, 68, 65, 84 };
	protected static final byte[] IHDR_PALETTE_TAIL =
	{ 8, 3, 0, 0, 0 };
	protected static final byte[] IEND_CHUNK =
	{ 0, 0, 0, 0, 73, 69, 78, 68,
			(byte) 174, 66, 96, (byte) 130 };
	static final byte[] ZLIB_HEADER =
	{ 120, (byte) 156, 1 };
	
	public static int[] colorTable = new int[256];
	static int rangeStart = -1;
	static int rangeEnd = -1;
	
	static int lastSpriteIndex = -1;
	static int lastFrameIndex = -1;
	
	/// 1 while frames are only measured instead of drawn
	static int measuringBounds = 0;
	
	static final int[] transformTable =
	{ 0, 2, 1, 3, 5, 7, 4, 6 };
	
	static int[] boundsBuffer = new int[4];
	
	static
	{
		byte[] iendType = { 73, 69, 78, 68 };
		byte[] ihdrNormalTail = { 8, 6, 0, 0, 0 };
	}
	
	private int fontDescent;
	
	/// added to the y position of drawn text
	private int fontAscent;
	
	short encoding;
	
	boolean hasAlpha;
	
	short[] frameX; // NULL if not used
	
	int[][] palettes;
	
	Image[][] frameImages;
	
	short[][] frameIndexMap; // remap for frames
	
	int[][][] frameTables;
	
	private short groupCount;
	
	short[] frameY; // NULL if not used
	
	private short[][] groupTable;
	
	short[] frameWidths;
	
	int[] frameDataOffsets; // address in pixelData
	
	short[] frameHeights;
	
	int lineSpacing; // used to DrawString with \n
	
	short[] polyData;
	
	int lineHeight;
	
	int[] frameColors; // color of the shape frames
	
	short[] polyIndex;
	
	int spaceWidth;
	
	short[] glyphIndex;
	
	int letterSpacing; // used to DrawString
	
	short[] frameRects;
	
	short[] boundsTable; // start index of the rectangles of each frame
	
	byte[] frameCounts;
	
	short[] glyphAdvances;
	
	/// used to store current palette and restore later
	int savedPalette;
	
	byte[] frameRectBytes;
	
	short[] glyphOffsetsY;
	
	byte[] seqLowBytes;
	
	short[] frameDataStart;
	
	byte[] frameColorSets;
	
	byte[] glyphFlags;
	
	int frameCount;
	
	byte[] frameIndexBytes;
	
	int currentFrameMap;
	
	/// 1 draws sequence frames flipped horizontally
	int mirrored;
	
	byte[] frameIndexLow;
	
	int featureFlags;
	
	byte[] seqBytes;
	
	int paletteCount;
	
	byte[] frameOffsetX;
	
	int paletteSize; // can be 256 or 16
	
	byte[] frameOffsetY;
	
	int currentPalette;
	
	byte[] transformBits;
	
	int paletteMask; // for packed palette encoding
	
	byte[] pixelData;
	
	int paletteShift; // for packed palette encoding
	
	byte[] rawFrameData;
	
	byte[] frameTypes;
	
	int lastIndex = -1;
	
	private byte[] defaultData = emptyBytes;
	
	private boolean underlined = false;
	
	private boolean bold = false;
	
	private int[] scratchBuffer = new int[4];
	
	Sprite()
	{
	}
	
	private int parseFrames(int aPos, byte[] aData)
	{
		int curPos = aPos;
		int firstFrameByte = aData[(curPos++)] & 0xFF;
		int secondFrameByte = aData[(curPos++)] & 0xFF;
		frameCount = (short) (firstFrameByte + (secondFrameByte << 8));
		if (frameCount > 0)
		{
			if ((featureFlags & 0x22) != 0)
			{
				frameX = new short[frameCount];
				frameY = new short[frameCount];
			}
			frameWidths = new short[frameCount];
			frameHeights = new short[frameCount];
			frameTypes = new byte[frameCount];
			frameColors = new int[frameCount];
			// these keep their value for frames without a type marker
			boolean hasColor = false;
			boolean hasOffset = false;
			boolean hasFrameSize = false;
			int polysSize = 0;
			int polysCount = 0;
			short[][] tmpPoly = null;
			for (int i = 0; i < frameCount; i++)
			{
				boolean hasTriangle;
				boolean hasArc;
				if ((aData[(curPos)] & 0xFF) == 0)
				{
					curPos++;
					frameTypes[i] = 0;
					hasFrameSize = true;
					hasTriangle = false;
					hasOffset = true;
					hasArc = false;
					hasColor = false;
				}
				else if ((aData[(curPos)] & 0xFF) == 0xFF)
				{
					// rectangle of colour
					curPos++;
					frameTypes[i] = 1;
					hasFrameSize = true;
					hasTriangle = false;
					hasOffset = false;
					hasArc = false;
					hasColor = true;
				}
				else if ((aData[(curPos)] & 0xFF) == 0xFE)
				{
					// filled rectangle of colour
					curPos++;
					frameTypes[i] = 2;
					hasFrameSize = true;
					hasTriangle = false;
					hasOffset = false;
					hasArc = false;
					hasColor = true;
				}
				else if ((aData[(curPos)] & 0xFF) == 0xFD)
				{
					curPos++;
					frameTypes[i] = 5;
					hasFrameSize = true;
					hasTriangle = false;
					hasOffset = false;
					hasArc = false;
					hasColor = false;
				}
				else if ((aData[(curPos)] & 0xFF) == 0xFC)
				{
					// arc of colour
					frameTypes[i] = 3;
					hasColor = true;
					hasFrameSize = true;
					hasTriangle = false;
					hasOffset = false;
					hasArc = true;
					curPos++;
				}
				else if ((aData[(curPos)] & 0xFF) == 0xFB)
				{
					// filled arc of colour
					frameTypes[i] = 4;
					hasColor = true;
					hasFrameSize = true;
					hasTriangle = false;
					hasOffset = false;
					hasArc = true;
					curPos++;
				}
				else if ((aData[(curPos)] & 0xFF) == 0xFA)
				{
					// triangle outline
					frameTypes[i] = 6;
					hasOffset = false;
					hasFrameSize = false;
					hasTriangle = true;
					curPos++;
					hasArc = false;
					hasColor = true;
				}
				else if ((aData[(curPos)] & 0xFF) == 0xF9)
				{
					// filled triangle
					frameTypes[i] = 7;
					hasOffset = false;
					hasFrameSize = false;
					hasTriangle = true;
					curPos++;
					hasArc = false;
					hasColor = true;
				}
				else
				{
					hasTriangle = false;
					hasArc = false;
				}
				if (hasColor)
				{
					frameColors[i] = ((aData[(curPos++)] & 0xFF)
							| ((aData[(curPos++)] & 0xFF) << 8)
							| ((aData[(curPos++)] & 0xFF) << 16) | ((aData[(curPos++)] & 0xFF) << 24));
				}
				if (hasOffset && (featureFlags & 0x20) != 0)
				{
					frameX[i] = (short) ((aData[(curPos++)] & 0xFF)
							+ ((aData[(curPos++)] & 0xFF) << 8));
					frameY[i] = (short) ((aData[(curPos++)] & 0xFF)
							+ ((aData[(curPos++)] & 0xFF) << 8));
				}
				if (hasFrameSize)
				{
					if ((featureFlags & 0x10) == 0)
					{
						frameWidths[i] = (short) (aData[(curPos++)] & 0xFF);
						frameHeights[i] = (short) (aData[(curPos++)] & 0xFF);
					}
					else
					{
						frameWidths[i] = (short) ((aData[(curPos++)] & 0xFF)
								+ ((aData[(curPos++)] & 0xFF) << 8));
						frameHeights[i] = (short) ((aData[(curPos++)] & 0xFF)
								+ ((aData[(curPos++)] & 0xFF) << 8));
					}
				}
				if (hasArc)
				{
					if (tmpPoly == null)
						tmpPoly = new short[frameCount][];
					// start angle and arc angle
					short[] pointArray = new short[2];
					pointArray[0] = (short) ((aData[(curPos++)] & 0xFF)
							+ ((aData[(curPos++)] & 0xFF) << 8));
					pointArray[1] = (short) ((aData[(curPos++)] & 0xFF)
							+ ((aData[(curPos++)] & 0xFF) << 8));
					tmpPoly[i] = pointArray;
					polysCount++;
					polysSize += 2;
				}
				if (hasTriangle)
				{
					if (tmpPoly == null)
						tmpPoly = new short[frameCount][];
					// two corners relative to the first one
					short[] pointArray = new short[4];
					pointArray[0] = (short) ((aData[(curPos++)] & 0xFF)
							+ ((aData[(curPos++)] & 0xFF) << 8));
					pointArray[1] = (short) ((aData[(curPos++)] & 0xFF)
							+ ((aData[(curPos++)] & 0xFF) << 8));
					pointArray[2] = (short) ((aData[(curPos++)] & 0xFF)
							+ ((aData[(curPos++)] & 0xFF) << 8));
					pointArray[3] = (short) ((aData[(curPos++)] & 0xFF)
							+ ((aData[(curPos++)] & 0xFF) << 8));
					tmpPoly[i] = pointArray;
					polysCount++;
					polysSize += 4;
				}
			}
			if (polysCount > 0)
			{
				polyData = new short[polysSize];
				polyIndex = new short[polysCount << 1];
				int destId = 0;
				short destPos = 0;
				for (short i = 0; i < frameCount; i++)
				{
					int pointCount;
					if ((frameTypes[i] == 3) || (frameTypes[i] == 4))
					{
						pointCount = 2;
					}
					else if ((frameTypes[i] == 6) || (frameTypes[i] == 7))
					{
						pointCount = 4;
					}
					else
					{
						pointCount = -1;
					}
					if (pointCount > 0)
					{
						polyIndex[(destId << 1) + 0] = i;
						polyIndex[(destId << 1) + 1] = destPos;
						for (int j = 0; j < pointCount; j++)
						{
							polyData[(destPos++)] = tmpPoly[i][j];
						}
						tmpPoly[i] = null;
						destId++;
					}
				}
			}
		}
		return curPos;
	}
	
	private int parsePalettes(int aPos, byte[] aData, int aIndexColor, int aTransColor)
	{
		int curPos = aPos;
		byte alphaPalette = 0;
		if (((featureFlags & 0x1000000) != 0) && (aPos < aData.length))
		{
			short paletteIdent = (short) ((aData[(curPos++)] & 0xFF)
					+ ((aData[(curPos++)] & 0xFF) << 8));
			paletteCount = aData[(curPos++)] & 0xFF;
			paletteSize = aData[(curPos++)] & 0xFF;
			if (paletteSize == 0)
				paletteSize = 256;
			if (palettes == null)
				palettes = new int[16][];
			for (int i = 0; i < paletteCount; i++)
			{
				palettes[i] = new int[paletteSize];
				if (paletteIdent == -30584)
				{
					// ARGB8888
					for (int j = 0; j < paletteSize; j++)
					{
						int color = (aData[(curPos++)] & 0xFF)
								+ ((aData[(curPos++)] & 0xFF) << 8)
								+ ((aData[(curPos++)] & 0xFF) << 16)
								+ ((aData[(curPos++)] & 0xFF) << 24);
						if ((color & 0xFF000000) != 0xFF000000)
						{
							hasAlpha = true;
						}
						palettes[i][j] = (color);
					}
				}
				else if (paletteIdent == 17476)
				{
					for (int j = 0; j < paletteSize; j++)
					{
						int color = (aData[(curPos++)] & 0xFF)
								+ ((aData[(curPos++)] & 0xFF) << 8);
						
						//ARGB4444
						if ((0xF000 & color) != 61440)
						{
							hasAlpha = true;
						}
						// ARGB4444 -> ARGB8888
						palettes[i][j] = (0xF & color
								| (0xF000 & color) << 16
								| (0xF000 & color) << 12
								| (0xF00 & color) << 12
								| (0xF00 & color) << 8 | (0xF0 & color) << 8
								| (0xF0 & color) << 4 | (0xF & color) << 4);
					}
				}
				else if (paletteIdent == 21781)
				{
					// ARGB1555
					for (int j = 0; j < paletteSize; j++)
					{
						int color = (aData[(curPos++)] & 0xFF)
								+ ((aData[(curPos++)] & 0xFF) << 8);
						
						alphaPalette = (byte) ((0x8000 & color) != 32768 ? 0
								: 255);
						if (alphaPalette != -1)
						{
							hasAlpha = true;
						}
						palettes[i][j] = ((alphaPalette << 24)
								| (0x7C00 & color) << 9
								| (0x3E0 & color) << 6 | (0x1F & color) << 3);
					}
				}
				else if (paletteIdent == 25861)
				{
					// RGB565, magenta is transparent
					for (int j = 0; j < paletteSize; j++)
					{
						int color = (aData[(curPos++)] & 0xFF)
								+ ((aData[(curPos++)] & 0xFF) << 8);
						
						alphaPalette = (byte) ((0xFFFF & color) != 63519 ? 255
								: 0);
						if (alphaPalette != -1)
						{
							hasAlpha = true;
						}
						palettes[i][j] = ((alphaPalette << 24)
								| (0xF800 & color) << 8
								| (0x7E0 & color) << 5 | (0x1F & color) << 3);
					}
				}
			}
			encoding = (short) ((aData[(curPos++)] & 0xFF)
					+ ((aData[(curPos++)] & 0xFF) << 8));
			if ((encoding == -22976) || (encoding == -24281) || (encoding == -23978))
				hasAlpha = true;
			
			if ((encoding == 25840) || (encoding == -22976))
			{
				int noColorPerWord = paletteSize - 1;
				paletteMask = 1;
				paletteShift = 0;
				while (noColorPerWord != 0)
				{
					noColorPerWord >>= 1;
					paletteMask <<= 1;
					paletteShift++;
				}
				paletteMask--;
			}
			if (frameCount > 0)
			{
				frameDataOffsets = new int[frameCount];
				int curFrameAddress = 0;
				int xOffset = curPos;
				int bytesOfFrameData = 0;
				for (int i = 0; i < frameCount; i++)
				{
					if (((featureFlags & 0x80) != 0))
					{
						int curInt = (aData[(xOffset++)] & 0xFF)
								+ ((aData[(xOffset++)] & 0xFF) << 8)
								+ ((aData[(xOffset++)] & 0xFF) << 16)
								+ ((aData[(xOffset++)] & 0xFF) << 24);
						bytesOfFrameData = curInt;
					}
					else
					{
						int curShort = (aData[(xOffset++)] & 0xFF)
								+ (aData[(xOffset++)] << 8);
						bytesOfFrameData = (short) curShort;
					}
					frameDataOffsets[i] = curFrameAddress;
					curFrameAddress += bytesOfFrameData;
					xOffset += bytesOfFrameData;
				}
				pixelData = new byte[curFrameAddress];
				for (int i = 0; i < frameCount; i++)
				{
					if (((featureFlags & 0x80) != 0))
					{
						int frPixelAddress = (aData[(curPos++)] & 0xFF)
								+ ((aData[(curPos++)] & 0xFF) << 8)
								+ ((aData[(curPos++)] & 0xFF) << 16)
								+ ((aData[(curPos++)] & 0xFF) << 24);
						bytesOfFrameData = frPixelAddress;
					}
					else
					{
						int curShort = (aData[(curPos++)] & 0xFF)
								+ (aData[(curPos++)] << 8);
						bytesOfFrameData = (short) curShort;
					}
					System.arraycopy(aData, curPos, pixelData, getFrameDataOffset(i),
							bytesOfFrameData);
					curPos += bytesOfFrameData;
				}
			}
		}
		return curPos;
	}
	
	private static int readShorts(byte[] aData, int aPos, short[] aDest, int aStart, int aCount, boolean isSigned)
	{
		int destPos = aPos;
		byte bVal;
		for (int i = 0; i < aCount; i++)
		{
			if (isSigned)
			{
				bVal = aData[destPos++];
				aDest[i + aStart] = (short) bVal;
			}
			else
				aDest[i + aStart] = (short) ((aData[(destPos++)] & 0xFF) + ((aData[(destPos++)] & 0xFF) << 8));
		}
		return destPos;
	}
	
	public static void resetCursor(int aIndex)
	{
	}
	
	public static void setOrigin(int aX, int aY)
	{
	}
	
	private void setTarget(int aType, Object aTarget)
	{
	}
	
	private void decodePixels(byte[] aFrameData, int aCurPos, int aWidth, int aHeight)
	{
		int curPos = aCurPos;
		int finalIndex = aWidth * aHeight;
		if (pixelBuffer == null)
			pixelBuffer = new int[64512];
		if (finalIndex > pixelBuffer.length)
			new StringBuffer("ERROR: sizeX x sizeY > temp_int.length (").append(aWidth).append(" x ").append(aHeight).append(" = ").append(finalIndex).append(" > ").append(pixelBuffer.length).append(") !!!");
		int index = 0;
		if (palettes == null)
			return;
		int[] curPalette = palettes[currentPalette];
		if (encoding == 25840) // palette index and repeat count packed in one byte
		{
			while (index < finalIndex)
			{
				int color = aFrameData[(curPos++)] & 0xFF;
				int value = curPalette[(paletteMask & color)];
				int repeat = color >> paletteShift;
				while (repeat-- >= 0)
				{
					pixelBuffer[(index++)] = value;
				}
			}
		}
		else if (encoding == 10225) // run length encoded palette indices
		{
			while (index < finalIndex)
			{
				int color = aFrameData[(curPos++)] & 0xFF;
				if (color <= 127)
					pixelBuffer[(index++)] = curPalette[color];
				else
				{
					int value = curPalette[(aFrameData[(curPos++)] & 0xFF)];
					for (int i = color - 128; i > 0; i--)
					{
						pixelBuffer[(index++)] = value;
					}
				}
			}
		}
		else if (encoding == 22258) // run length encoded, with literal runs
		{
			while (index < finalIndex)
			{
				int color = aFrameData[(curPos++)] & 0xFF;
				if (color <= 127)
				{
					int value = curPalette[(aFrameData[(curPos++)] & 0xFF)];
					for (int i = color; i > 0; i--)
						pixelBuffer[(index++)] = value;
				}
				else
				{
					color -= 128;
					for (int i = color; i > 0; i--)
						pixelBuffer[(index++)] = curPalette[(aFrameData[(curPos++)] & 0xFF)];
				}
			}
		}
		else if (encoding == 5632) // 16 colors
		{
			while (index < finalIndex)
			{
				byte bb = aFrameData[curPos];
				pixelBuffer[(index++)] = curPalette[(bb >> 4 & 0xF)];
				pixelBuffer[(index++)] = curPalette[(bb & 0xF)];
				curPos++;
			}
		}
		else if (encoding == 1024) // 4 colors
		{
			while (index < finalIndex)
			{
				byte bb = aFrameData[(curPos++)];
				pixelBuffer[(index++)] = curPalette[(bb >> 6 & 0x3)];
				pixelBuffer[(index++)] = curPalette[(bb >> 4 & 0x3)];
				pixelBuffer[(index++)] = curPalette[(bb >> 2 & 0x3)];
				pixelBuffer[(index++)] = curPalette[(bb & 0x3)];
			}
		}
		else if (encoding == 512) // 2 colors
		{
			while (index < finalIndex)
			{
				byte bb = aFrameData[(curPos++)];
				pixelBuffer[(index++)] = curPalette[(bb >> 7 & 0x1)];
				pixelBuffer[(index++)] = curPalette[(bb >> 6 & 0x1)];
				pixelBuffer[(index++)] = curPalette[(bb >> 5 & 0x1)];
				pixelBuffer[(index++)] = curPalette[(bb >> 4 & 0x1)];
				pixelBuffer[(index++)] = curPalette[(bb >> 3 & 0x1)];
				pixelBuffer[(index++)] = curPalette[(bb >> 2 & 0x1)];
				pixelBuffer[(index++)] = curPalette[(bb >> 1 & 0x1)];
				pixelBuffer[(index++)] = curPalette[(bb & 0x1)];
			}
		}
		else if (encoding == 22018) // 256 colors no rle
		{
			while (index < finalIndex)
			{
				pixelBuffer[(index++)] = curPalette[(aFrameData[(curPos++)] & 0xFF)];
			}
		}
		else if (encoding == -23978) // rle and 256 colors, followed by an rle alpha channel
		{
			while (index < finalIndex)
			{
				int color = aFrameData[(curPos++)] & 0xFF;
				if (color <= 127)
				{
					int value = curPalette[(aFrameData[(curPos++)] & 0xFF)];
					for (int i = color; i > 0; i--)
						pixelBuffer[(index++)] = value;
				}
				else
				{
					color -= 128;
					for (int i = color; i > 0; i--)
						pixelBuffer[(index++)] = curPalette[(aFrameData[(curPos++)] & 0xFF)];
				}
			}
			index = 0;
			while (index < finalIndex)
			{
				int value = aFrameData[(curPos++)] & 0xFF;
				if (value == 254)
				{
					value = aFrameData[(curPos++)] & 0xFF;
					int alpha = aFrameData[(curPos++)] & 0xFF;
					while (value-- > 0)
					{
						pixelBuffer[index] = (pixelBuffer[index] & 0xFFFFFF | alpha << 24);
						index++;
					}
				}
				else
				{
					pixelBuffer[index] = (pixelBuffer[index] & 0xFFFFFF | value << 24);
					index++;
				}
			}
		}
		else
			new StringBuffer("ERROR : sprite encoding Not Enabled, look at your configuration. Encoding requested : ").append(encoding);
	}
	
	private boolean isValidImage(Object aGraphics, int aX, int aY, int aWidth, int aHeight, int aFlipXY, int aImgX, int aImgY)
	{
		return aGraphics != null;
	}
	
	private int[] getFramePixels(int aFrameNum)
	{
		int[] lRes = null;
		if ((frameDataOffsets != null) && (pixelData != null))
		{
			int frameWidth = getFrameWidth(aFrameNum);
			int frameHeight = getFrameHeight(aFrameNum);
			decodePixels(pixelData, getFrameDataOffset(aFrameNum), frameWidth, frameHeight);
			lRes = pixelBuffer;
		}
		return lRes;
	}
	
	static int[] rotateBuffer(int[] aSrcData, int aWidth, int aHeight, int aFlipXY)
	{
		int[] lDestImageData = aSrcData;
		
		if ((aFlipXY & 7) != 0)
		{
			if (flipBuffer == null)
				flipBuffer = new int[64512];
			
			int destIndex = 0;
			switch (aFlipXY & 7)
			{
			case 1: // mirrored horizontally
				for (int j = 0; j < aHeight; j++)
				{
					int k = (j + 1) * aWidth;
					for (int l = 0; l < aWidth; l++)
						flipBuffer[destIndex++] = aSrcData[--k];
				}
				break;
			
			case 2: // mirrored vertically
				for (int j = 0; j < aHeight; j++)
				{
					System.arraycopy(aSrcData, (aHeight - j - 1) * aWidth, flipBuffer, destIndex, aWidth);
					destIndex += aWidth;
				}
				break;
			
			case 3: // turned by 180 degrees
				for (int j = 0; j < aHeight; j++)
				{
					int k = (aHeight - j) * aWidth;
					for (int l = 0; l < aWidth; l++)
						flipBuffer[destIndex++] = aSrcData[--k];
				}
				break;
			
			case 4:
				for (int j = 0; j < aHeight; j++)
					for (int l = 0; l < aWidth; l++)
						flipBuffer[destIndex++] = aSrcData[(aWidth - 1 - l) * aHeight + j];
				break;
			
			case 5:
				for (int j = 0; j < aHeight; j++)
					for (int l = 0; l < aWidth; l++)
						flipBuffer[destIndex++] = aSrcData[(aWidth - 1 - l) * aHeight + (aHeight - 1 - j)];
				break;
			
			case 6:
				for (int j = 0; j < aHeight; j++)
					for (int l = 0; l < aWidth; l++)
						flipBuffer[destIndex++] = aSrcData[l * aHeight + j];
				break;
			
			case 7:
				for (int j = 0; j < aHeight; j++)
					for (int l = 0; l < aWidth; l++)
						flipBuffer[destIndex++] = aSrcData[l * aHeight + (aHeight - 1 - j)];
				break;
			
			default:
				break;
			}
			
			lDestImageData = flipBuffer;
		}
		
		return lDestImageData;
	}
	
	static int getTextHeight()
	{
		return textHeight;
	}
	
	private int parseGlyphs(int aPos, byte[] aData)
	{
		int curPos = aPos;
		int frameByteMap = aData[(curPos++)] & 0xFF;
		int frameWordMask = aData[(curPos++)] & 0xFF;
		short glyphCount = (short) (frameByteMap + (frameWordMask << 8));
		if (glyphCount > 0)
		{
			seqLowBytes = new byte[glyphCount];
			glyphAdvances = new short[glyphCount];
			glyphOffsetsY = new short[glyphCount];
			glyphFlags = new byte[glyphCount];
			if ((featureFlags & 0x4000) != 0)
				frameColorSets = new byte[glyphCount];
			for (int i = 0; i < glyphCount; i++)
			{
				seqLowBytes[i] = aData[(curPos++)];
				if ((featureFlags & 0x400) == 0)
				{
					glyphAdvances[i] = aData[(curPos++)];
					glyphOffsetsY[i] = aData[(curPos++)];
				}
				else
				{
					glyphAdvances[i] = (short) ((aData[(curPos++)] & 0xFF) + ((aData[(curPos++)] & 0xFF) << 8));
					glyphOffsetsY[i] = (short) ((aData[(curPos++)] & 0xFF) + ((aData[(curPos++)] & 0xFF) << 8));
				}
				if ((featureFlags & 0x4000) != 0)
					frameColorSets[i] = aData[(curPos++)];
				glyphFlags[i] = aData[(curPos++)];
			}
		}
		return curPos;
	}
	
	static void setRange(int aStart, int aEnd)
	{
		rangeStart = aStart;
		rangeEnd = aEnd;
	}
	
	private int parseCharIndex(int aPos, byte[] aData)
	{
		int curPos = aPos;
		short glyphCount;
		if ((featureFlags & 0x8000) != 0)
		{
			glyphCount = (short) ((aData[curPos++] & 0xFF)
					+ ((aData[curPos++] & 0xFF) << 8));
			if ((featureFlags & 0x400) == 0)
			{
				frameRectBytes = new byte[glyphCount << 2];
				
				System.arraycopy(aData, curPos, frameRectBytes, 0,
						glyphCount << 2);
				curPos += (glyphCount << 2);
			}
			else
			{
				frameRects = new short[glyphCount << 2];
				curPos = readShorts(aData, curPos, frameRects, 0,
						glyphCount << 2, false);
			}
		}
		glyphCount = (short) ((aData[(curPos++)] & 0xFF)
				+ ((aData[(curPos++)] & 0xFF) << 8));
		if (glyphCount > 0)
		{
			frameCounts = new byte[glyphCount];
			glyphIndex = new short[glyphCount];
			if ((featureFlags & 0x8000) != 0)
				boundsTable = new short[glyphCount + 1];
			short boundsSum = 0;
			for (int i = 0; i < glyphCount; i++)
			{
				frameCounts[i] = aData[(curPos++)];
				curPos++;
				glyphIndex[i] = (short) ((aData[(curPos++)] & 0xFF) + ((aData[(curPos++)] & 0xFF) << 8));
				if ((featureFlags & 0x8000) != 0)
				{
					if ((featureFlags & 0x8000) != 0)
					{
						boundsTable[i] = boundsSum;
						
						boundsSum += aData[(curPos++)];
					}
				}
			}
			if ((featureFlags & 0x8000) != 0)
				boundsTable[(boundsTable.length - 1)] = boundsSum;
			if ((featureFlags & 0x400) == 0)
				curPos = curPos + (glyphCount << 2);
			else
				curPos = curPos + (glyphCount << 3);
		}
		return curPos;
	}
	
	private int parseFrameOffsets(int aPos, byte[] aData)
	{
		int curPos = aPos;
		int frameByteMap = aData[(curPos++)] & 0xFF;
		int frameWordMask = aData[(curPos++)] & 0xFF;
		
		short noFrames = (short) (frameByteMap + (frameWordMask << 8));
		if (noFrames > 0)
		{
			frameIndexLow = new byte[noFrames];
			seqBytes = new byte[noFrames];
			frameOffsetX = new byte[noFrames];
			frameOffsetY = new byte[noFrames];
			transformBits = new byte[noFrames];
			for (int i = 0; i < noFrames; i++)
			{
				frameIndexLow[i] = aData[(curPos++)];
				seqBytes[i] = aData[(curPos++)];
				frameOffsetX[i] = aData[(curPos++)];
				frameOffsetY[i] = aData[(curPos++)];
				transformBits[i] = aData[(curPos++)];
			}
		}
		return curPos;
	}
	
	private int parseSequenceData(int aPos, byte[] aData)
	{
		int curPos = aPos;
		int frameByteMap = aData[(curPos++)] & 0xFF;
		int frameWordMask = aData[(curPos++)] & 0xFF;
		short noFrameIndicies = (short) (frameByteMap + (frameWordMask << 8));
		if (noFrameIndicies > 0)
		{
			frameIndexBytes = new byte[noFrameIndicies];
			frameDataStart = new short[noFrameIndicies];
			for (int i = 0; i < noFrameIndicies; i++)
			{
				frameIndexBytes[i] = aData[(curPos++)];
				curPos++;
				frameDataStart[i] = (short) ((aData[(curPos++)] & 0xFF) + ((aData[(curPos++)] & 0xFF) << 8));
			}
		}
		return curPos;
	}
	
	private static void resetLastIndices()
	{
	}
	
	private int parseRawFrames(int aPos, byte[] aData)
	{
		int curPos = aPos;
		if (((featureFlags & 0x20000000) != 0))
		{
			int paletteAddress = 0;
			int bytesOfFrameData = 0;
			if (((featureFlags & 0x80) != 0))
			{
				int curInt = (aData[(curPos++)] & 0xFF)
						+ ((aData[(curPos++)] & 0xFF) << 8)
						+ ((aData[(curPos++)] & 0xFF) << 16)
						+ ((aData[(curPos++)] & 0xFF) << 24);
				bytesOfFrameData = curInt;
			}
			else
			{
				int curShort = (aData[(curPos++)] & 0xFF)
						+ (aData[(curPos++)] << 8);
				bytesOfFrameData = (short) curShort;
			}
			paletteAddress = curPos;
			pixelData = new byte[bytesOfFrameData];
			System.arraycopy(aData, paletteAddress, pixelData, 0,
					bytesOfFrameData);
			curPos += bytesOfFrameData;
			paletteCount = aData[(curPos++)] & 0xFF;
			paletteSize = aData[(curPos++)] & 0xFF;
			if (paletteSize == 0)
				paletteSize = 256;
			if (palettes == null)
				palettes = new int[16][];
			for (int jj = 0; jj < paletteCount; jj++)
				palettes[jj] = new int[paletteSize];
			// PLTE data with CRC followed by tRNS data with CRC, for every palette
			int recordSize = paletteSize * 3 + 4 + paletteSize + 4;
			rawFrameData = new byte[paletteCount * recordSize];
			System.arraycopy(aData, curPos, rawFrameData, 0, paletteCount
					* recordSize);
			curPos += (recordSize * paletteCount);
		}
		return curPos;
	}
	
	private int getFrameDataOffset(int aFrame)
	{
		return frameDataOffsets[aFrame];
	}
	
	private int getPolyOffset(int aFrame)
	{
		int lRes = -1;
		if (polyIndex != null)
			for (int i = 0; i < polyIndex.length; i += 2)
				if (polyIndex[i] == aFrame)
				{
					lRes = polyIndex[(i + 1)];
					break;
				}
		return lRes;
	}
	
	final int getFrameCount()
	{
		int lRes = frameCounts == null ? 0 : frameCounts.length;
		return lRes;
	}
	
	final int getCharWidth(char aChar)
	{
		return aChar == ' ' ? spaceWidth : getGlyphAdvance(getCharIndex(aChar), 0);
	}
	
	final int getSequenceLength(int aSequence)
	{
		return frameIndexBytes[aSequence] & 0xFF;
	}
	
	final int getSequenceFrameTime(int aSequence, int aFrameIndice)
	{
		return seqBytes[frameDataStart[aSequence] + aFrameIndice] & 0xFF;
	}
	
	final Object getFrameData(int aFrame)
	{
		return getFramePixels(aFrame);
	}
	
	final void freeFrameData()
	{
		if ((featureFlags & 0x20000000) != 0)
			rawFrameData = null;
		pixelData = null;
		frameDataOffsets = null;
	}
	
	final void loadFrames(int aPalette, int aFirst, int aLast, int aSourcePalette)
	{
		if (frameImages == null)
			frameImages = new Image[paletteCount][];
		
		if (frameCount != 0)
		{
			if (aLast == -1)
				aLast = frameCount - 1;
			
			if ((featureFlags & 0x1000000) != 0)
			{
				if (frameImages[aPalette] == null)
					frameImages[aPalette] = new Image[frameCount];
				if (aSourcePalette >= 0)
				{
					for (; aFirst <= aLast; aFirst++)
						frameImages[aPalette][aFirst] = frameImages[aSourcePalette][aFirst];
				}
				else
				{
					int oldPalette = currentPalette;
					currentPalette = aPalette;
					for (; aFirst <= aLast; aFirst++)
					{
						if (frameTypes[aFirst] == 0)
						{
							int frameWidth = getFrameWidth(aFirst);
							int frameHeight = getFrameHeight(aFirst);
							if (frameWidth > 0 && frameHeight > 0)
							{
								int[] framePixels = getFramePixels(aFirst);
								if (framePixels != null)
								{
									int bytesPerImage = frameWidth * frameHeight;
									boolean hasAlphaCh = false;
									for (int i = 0; i < bytesPerImage; i++)
										if ((framePixels[i] & 0xFF000000) != 0xFF000000)
										{
											hasAlphaCh = true;
											break;
										}
									frameImages[aPalette][aFirst] = Image
											.createRGBImage(framePixels,
													frameWidth, frameHeight,
													hasAlphaCh);
								}
							}
						}
					}
					currentPalette = oldPalette;
				}
			}
			if ((featureFlags & 0x20000000) != 0)
			{
				try
				{
					if (frameImages[aPalette] == null)
						frameImages[aPalette] = new Image[1];
					// palette data sits at offset 41 of the PNG, the alpha data after its CRC and the tRNS header
					int rawPaletteSize = paletteSize * 3 + 4;
					int rawAlphaSize = paletteSize + 4;
					System.arraycopy(rawFrameData,
							(rawPaletteSize + rawAlphaSize) * aPalette, pixelData,
							41, rawPaletteSize);
					System.arraycopy(rawFrameData,
							(rawPaletteSize + rawAlphaSize) * aPalette
									+ rawPaletteSize, pixelData, rawPaletteSize
									+ 41 + 8, rawAlphaSize);
					if ((palettes != null) && (palettes[aPalette] != null))
					{
						for (int i = 0; i < paletteSize; i++)
						{
							int rgbVal = (pixelData[(i * 3 + 41)] & 0xFF) << 16
									| (pixelData[(i * 3 + 41 + 1)] & 0xFF) << 8
									| (pixelData[(i * 3 + 41 + 2)] & 0xFF);
							int alphaVal = (pixelData[(rawPaletteSize + 41 + 8 + i)] & 0xFF) << 24;
							palettes[aPalette][i] = (rgbVal | alphaVal);
						}
					}
					frameImages[aPalette][0] = Image.createImage(pixelData, 0,
							pixelData.length);
				}
				catch (Exception lE)
				{
				}
			}
		}
	}
	
	final void getSequenceFrameRect(int aSequence, int aFrameIndice, int aRect, int[] aDest, int aFlags)
	{
		int i = frameDataStart[aSequence] + aFrameIndice;
		getFrameRect(frameIndexLow[i] & 0xFF | (transformBits[i] & 0xC0) << 2, aRect, aDest, transformBits[i] & 0xF ^ aFlags);
	}
	
	final void getFrameRect(int aFrame, int aRect, int[] aDest, int aFlags)
	{
		if (boundsTable != null && aDest != null)
		{
			short first = boundsTable[aFrame];
			int count = boundsTable[aFrame + 1] - first;
			if (count > 0 && aRect < count)
			{
				int pos = (first + aRect) << 2;
				if (frameRects != null)
				{
					aDest[0] = frameRects[pos + 0];
					aDest[1] = frameRects[pos + 1];
					aDest[2] = frameRects[pos + 2] & 0xFFFF;
					aDest[3] = frameRects[pos + 3] & 0xFFFF;
				}
				else
				{
					aDest[0] = frameRectBytes[pos + 0];
					aDest[1] = frameRectBytes[pos + 1];
					aDest[2] = frameRectBytes[pos + 2] & 0xFF;
					aDest[3] = frameRectBytes[pos + 3] & 0xFF;
				}
				if ((aFlags & 1) != 0)
				{
					aDest[0] = -aDest[0] - aDest[2];
				}
				if ((aFlags & 2) != 0)
				{
					aDest[1] = -aDest[1] - aDest[3];
				}
			}
			else
			{
				aDest[0] = 0;
				aDest[1] = 0;
				aDest[2] = 0;
				aDest[3] = 0;
			}
		}
	}
	
	final void setFrameMap(int aMap, byte[] aData)
	{
		if (frameIndexMap[aMap] == null)
		{
			frameIndexMap[aMap] = new short[frameCount];
			for (int i = 0; i < frameCount; i++)
				frameIndexMap[aMap][i] = (short) i;
		}
		if (aData != null)
		{
			int xOffset = 0;
			while (xOffset < aData.length)
			{
				int inSeq = (aData[(xOffset++)] & 0xFF)
						+ ((aData[(xOffset++)] & 0xFF) << 8);
				int outSeq = (aData[(xOffset++)] & 0xFF)
						+ ((aData[(xOffset++)] & 0xFF) << 8);
				frameIndexMap[aMap][inSeq] = (short) outSeq;
			}
		}
	}
	
	final void measureString(String aText)
	{
		measureText(aText, null, 0, 0);
	}
	
	final void measureText(String aText, char[] aChars, int aStart, int aEnd)
	{
		textWidth = 0;
		textHeight = lineHeight;
		int end;
		int pos;
		if (aText != null)
		{
			pos = rangeStart >= 0 ? rangeStart : 0;
			end = rangeEnd >= 0 ? rangeEnd : aText.length();
		}
		else
		{
			pos = rangeStart >= 0 ? rangeStart : aStart;
			end = rangeEnd >= 0 ? rangeEnd : aEnd;
		}
		boolean isBold = this.bold;
		int lineWidth = 0;
		for (; pos < end; pos++)
		{
			char ch;
			if (aText != null)
				ch = aText.charAt(pos);
			else
				ch = aChars[pos];
			int frame;
			if (ch > ' ')
			{
				frame = getCharIndex(ch);
			}
			else
			{
				if (ch == ' ')
				{
					lineWidth = spaceWidth + lineWidth;
					continue;
				}
				if (ch == '\n')
				{
					if (lineWidth > textWidth)
						textWidth = lineWidth;
					textHeight += lineSpacing + lineHeight;
					lineWidth = 0;
					continue;
				}
				// \u0001 is followed by a palette index
				if (ch == '\u0001')
				{
					pos++;
					continue;
				}
				if (ch != '\u0002')
					continue;
				// \u0002 is followed by a frame index
				pos++;
				frame = aText != null ? (int) aText.charAt(pos) : (int) aChars[pos];
			}
			lineWidth = getGlyphAdvance(frame, 0) + letterSpacing + lineWidth;
			if (isBold)
				lineWidth++;
		}
		if (lineWidth > textWidth)
			textWidth = lineWidth;
		if (textWidth > 0)
			textWidth -= letterSpacing;
	}
	
	void paintModule(Graphics aGraphics, int aFrame, int aX, int aY, int aFlags)
	{
		if (currentFrameMap >= 0)
			aFrame = frameIndexMap[currentFrameMap][aFrame];
		if (frameTypes[aFrame] != 0 && aGraphics != null)
		{
			aGraphics.setColor(frameColors[aFrame]);
			switch (frameTypes[aFrame])
			{
			case 1:
				aGraphics.drawRect(aX, aY, getFrameWidth(aFrame), getFrameHeight(aFrame));
				break;
			case 2:
				aGraphics.fillRect(aX, aY, getFrameWidth(aFrame), getFrameHeight(aFrame));
				break;
			case 3:
			case 4:
			{
				int polyPos = getPolyOffset(aFrame);
				if (polyPos != -1)
				{
					short startAngle = polyData[polyPos + 0];
					short arcAngle = polyData[polyPos + 1];
					if (frameTypes[aFrame] == 3)
					{
						aGraphics.drawArc(aX, aY, getFrameWidth(aFrame), getFrameHeight(aFrame), startAngle, arcAngle);
						break;
					}
					aGraphics.fillArc(aX, aY, getFrameWidth(aFrame), getFrameHeight(aFrame), startAngle, arcAngle);
				}
				break;
			}
			case 6:
			case 7:
			{
				int polyPos = getPolyOffset(aFrame);
				if (polyPos != -1)
				{
					short x1 = polyData[polyPos + 0];
					short y1 = polyData[polyPos + 1];
					short x2 = polyData[polyPos + 2];
					short y2 = polyData[polyPos + 3];
					if (frameTypes[aFrame] == 6)
					{
						aGraphics.drawLine(aX, aY, aX + x1, aY + y1);
						aGraphics.drawLine(x1 + aX, y1 + aY, aX + x2, aY + y2);
						aGraphics.drawLine(aX, aY, aX + x2, y2 + aY);
						break;
					}
					aGraphics.fillTriangle(aX, aY, aX + x1, aY + y1, x2 + aX, aY + y2);
				}
				break;
			}
			default:
				break;
			}
		}
		else
		{
			int frameWidth = getFrameWidth(aFrame);
			int frameHeight = getFrameHeight(aFrame);
			if (measuringBounds == 1)
			{
				if (aX < clipMinX)
					clipMinX = aX;
				if (aY < clipMinY)
					clipMinY = aY;
				if (aX + frameWidth > clipMaxX)
					clipMaxX = aX + frameWidth;
				if (aY + frameHeight > clipMaxY)
					clipMaxY = aY + frameHeight;
			}
			else if (frameWidth > 0 && frameHeight > 0)
			{
				if (aGraphics != null)
				{
					int clipX = aGraphics.getClipX();
					int clipY = aGraphics.getClipY();
					int clipWidth = aGraphics.getClipWidth();
					int clipHeight = aGraphics.getClipHeight();
					if (aX + frameWidth < clipX || aY + frameHeight < clipY || aX >= clipX + clipWidth || aY >= clipY + clipHeight)
						return;
				}
				Image image = null;
				if ((featureFlags & 0x20000000) != 0 && (featureFlags & 0x20000000) != 0)
				{
					if (frameImages == null || frameImages[currentPalette] == null)
						loadFrames(currentPalette, 0, 0, 0);
					short imgX = frameX[aFrame];
					short imgY = frameY[aFrame];
					image = frameImages[currentPalette][0];
					if (image == null)
						image = frameImages[0][0];
					if (isValidImage(image, aX, aY, frameWidth, frameHeight, transformTable[aFlags & 7], imgX, imgY))
						aGraphics.drawRegion(image, imgX, imgY, frameWidth, frameHeight, transformTable[aFlags & 7], aX, aY, 0);
				}
				if ((featureFlags & 0x1000000) != 0 && (featureFlags & 0x1000000) != 0)
				{
					if (frameImages != null && frameImages[currentPalette] != null)
						image = frameImages[currentPalette][aFrame];
					if (image == null)
					{
						int[] framePixels = getFramePixels(aFrame);
						if (framePixels != null)
							aGraphics.drawRGB(rotateBuffer(framePixels, frameWidth, frameHeight, aFlags), 0, frameWidth, aX, aY, frameWidth, frameHeight, hasAlpha);
					}
					else
					{
						int width = image.getWidth();
						int height = image.getHeight();
						if (isValidImage(image, aX, aY, width, height, transformTable[aFlags & 7], 0, 0))
						{
							if (transformTable[aFlags & 7] == 0)
								aGraphics.drawImage(image, aX, aY, 0);
							else
								aGraphics.drawRegion(image, 0, 0, width, height, transformTable[aFlags & 7], aX, aY, 0);
						}
					}
				}
			}
		}
	}
	
	final void drawSequenceFrame(Graphics aGraphics, int aSequence, int aFrameIndice, int aX, int aY, int aFlags)
	{
		paintSequenceFrame(aGraphics, aSequence, aFrameIndice, aX, aY, aFlags, 0, 0);
	}
	
	final void paintFrame(Graphics aGraphics, int aFrame, int aX, int aY, int aFlags, int aHotX, int aHotY)
	{
		int partCount = frameCounts[aFrame] & 0xFF;
		for (int i = 0; i < partCount; i++)
			paintFramePart(aGraphics, aFrame, i, aX, aY, aFlags, aHotX, aHotY);
	}
	
	final void paintSequenceFrame(Graphics aGraphics, int aSequence, int aFrameIndice, int aX, int aY, int aFlags, int aHotX, int aHotY)
	{
		aFlags ^= mirrored;
		int i = frameDataStart[aSequence] + aFrameIndice;
		int lowFrameBits = frameIndexLow[i] & 0xFF;
		int frame = (transformBits[i] & 0xC0) << 2 | lowFrameBits;
		int hotX;
		if ((aFlags & 1) != 0)
			hotX = aHotX + getFrameOffsetX(i);
		else
			hotX = aHotX - getFrameOffsetX(i);
		int hotY;
		if ((aFlags & 2) != 0)
			hotY = aHotY + getFrameOffsetY(i);
		else
			hotY = aHotY - getFrameOffsetY(i);
		paintFrame(aGraphics, frame, aX - hotX, aY - hotY, aFlags ^ transformBits[i] & 0xF, hotX, hotY);
	}
	
	final void drawString(Graphics aGraphics, String aText, int aX, int aY, int aAnchor)
	{
		drawStringRestorePalette(aGraphics, aText, aX, aY, aAnchor, true);
	}
	
	final void drawStringRestorePalette(Graphics aGraphics, String aText, int aX, int aY, int aAnchor, boolean aRestorePalette)
	{
		drawText(aGraphics, aText, null, 0, 0, aX, aY, aAnchor, aRestorePalette);
	}
	
	final void drawText(Graphics aGraphics, String aText, char[] aChars, int aStart, int aEnd, int aX, int aY, int aAnchor, boolean aRestorePalette)
	{
		GameCanvas.pushTrace("DrawString");
		int posY = aY + fontAscent;
		boolean isString = aText != null;
		if ((aAnchor & 0x2B) != 0)
		{
			measureText(aText, aChars, aStart, aEnd);
			if ((aAnchor & 8) != 0)
				aX -= textWidth;
			else if ((aAnchor & 1) != 0)
				aX -= textWidth >> 1;
			if ((aAnchor & 0x20) != 0)
				posY -= textHeight;
			else if ((aAnchor & 2) != 0)
				posY -= textHeight >> 1;
		}
		if (aRestorePalette)
			this.savedPalette = currentPalette;
		if (isString)
		{
			aStart = rangeStart >= 0 ? rangeStart : 0;
			aEnd = rangeEnd >= 0 ? rangeEnd : aText.length();
		}
		else
		{
			if (rangeStart >= 0)
				aStart = rangeStart;
			if (rangeEnd >= 0)
				aEnd = rangeEnd;
		}
		int posX = aX;
		for (; aStart < aEnd; aStart++)
		{
			char ch;
			if (aText != null)
				ch = aText.charAt(aStart);
			else
				ch = aChars[aStart];
			int frame;
			if (ch > ' ')
			{
				frame = getCharIndex(ch);
			}
			else
			{
				if (ch == ' ')
				{
					if (underlined)
					{
						int underline = getCharIndex(95);
						drawFrame(aGraphics, underline, posX + (spaceWidth - getGlyphAdvance(underline, 0) >> 1), posY, 0);
					}
					posX += spaceWidth;
					continue;
				}
				if (ch == '\n')
				{
					posY += lineSpacing + lineHeight;
					posX = aX;
					continue;
				}
				// \u0001 is followed by a palette index, \u00ff restores the saved one
				if (ch == '\u0001')
				{
					aStart++;
					char palette;
					if (aText != null)
						palette = aText.charAt(aStart);
					else
						palette = aChars[aStart];
					if (palette < paletteCount)
						currentPalette = palette;
					if (palette == '\u00ff')
						currentPalette = this.savedPalette;
					continue;
				}
				if (ch != '\u0002')
					continue;
				// \u0002 is followed by a frame index
				aStart++;
				if (aText != null)
					frame = aText.charAt(aStart);
				else
					frame = aChars[aStart];
			}
			drawFrame(aGraphics, frame, posX, posY, 0);
			if (underlined)
			{
				int underline = getCharIndex(95);
				drawFrame(aGraphics, underline, posX + (getGlyphAdvance(frame, 0) - getGlyphAdvance(underline, 0) >> 1), posY, 0);
			}
			if (bold)
			{
				posX++;
				drawFrame(aGraphics, frame, posX, posY, 0);
			}
			posX += getGlyphAdvance(frame, 0) + letterSpacing;
		}
		if (aRestorePalette)
			currentPalette = this.savedPalette;
		GameCanvas.popTrace();
	}
	
	final void drawChars(Graphics aGraphics, String aText, char[] aChars, int aX, int aY, int aAnchor, boolean aRestorePalette)
	{
		drawText(aGraphics, aText, aChars, 0, 0, aX, aY, aAnchor, aRestorePalette);
	}
	
	final void load(byte[] aData, int aOffset)
	{
		loadSprite(aData, aOffset, 16777215, 1, null);
	}
	
	final void loadSprite(byte[] aData, int aOffset, int aIndexColor, int aTransColor, Image aImage)
	{
		if (aData != null)
		{
			int curPos = aOffset + 2;
			try
			{
				featureFlags = (aData[(curPos++)] & 0xFF)
						+ ((aData[(curPos++)] & 0xFF) << 8)
						+ ((aData[(curPos++)] & 0xFF) << 16)
						+ ((aData[(curPos++)] & 0xFF) << 24);
				int pos = parseSequenceData(parseFrameOffsets(parseCharIndex(parseGlyphs(parseFrames(curPos, aData), aData), aData), aData), aData);
				if (frameCount > 0)
				{
					if ((featureFlags & 0x1000000) != 0)
						pos = parsePalettes(pos, aData, aIndexColor, aTransColor);
					if ((featureFlags & 0x20000000) != 0)
						parseRawFrames(pos, aData);
					frameIndexMap = new short[16][];
					currentFrameMap = -1;
				}
			}
			catch (Exception lE)
			{
			}
		}
	}
	
	final void getFrameBounds(int[] aRect, int aFrame, int aX, int aY, int aFlags)
	{
		clipMinX = Integer.MAX_VALUE;
		clipMinY = Integer.MAX_VALUE;
		clipMaxX = Integer.MIN_VALUE;
		clipMaxY = Integer.MIN_VALUE;
		measuringBounds = 1;
		drawFrame(null, aFrame, aX, aY, aFlags);
		measuringBounds = 0;
		aRect[0] = clipMinX;
		aRect[1] = clipMinY;
		aRect[2] = clipMaxX;
		aRect[3] = clipMaxY;
	}
	
	final void getSequenceFrameBounds(int[] aRect, int aSequence, int aFrameIndice, int aX, int aY, int aFlags)
	{
		clipMinX = Integer.MAX_VALUE;
		clipMinY = Integer.MAX_VALUE;
		clipMaxX = Integer.MIN_VALUE;
		clipMaxY = Integer.MIN_VALUE;
		measuringBounds = 1;
		drawSequenceFrame((Graphics) null, aSequence, aFrameIndice, aX, aY, aFlags);
		measuringBounds = 0;
		aRect[0] = clipMinX;
		aRect[1] = clipMinY;
		aRect[2] = clipMaxX;
		aRect[3] = clipMaxY;
	}
	
	/// builds the hashed character to frame table: group count, one pair per group, then extra pairs per group
	final void setCharMap(short[] aMap)
	{
		groupCount = aMap[0];
		groupTable = new short[groupCount][];
		int pos = 1;
		for (int i = 0; i < groupCount; i++)
		{
			groupTable[i] = new short[2];
			groupTable[i][0] = aMap[pos++];
			groupTable[i][1] = aMap[pos++];
		}
		while (pos < aMap.length)
		{
			short group = aMap[pos++];
			short count = aMap[pos++];
			short[] entries = new short[count * 2 + 2];
			entries[0] = groupTable[group][0];
			entries[1] = groupTable[group][1];
			for (int i = 0; i < count; i++)
			{
				entries[i * 2 + 2] = aMap[pos++];
				entries[i * 2 + 3] = aMap[pos++];
			}
			groupTable[group] = entries;
		}
		computeMetrics();
	}
	
	final int getFrameWidth(int aId)
	{
		return frameWidths[aId] & 0xFFFF;
	}
	
	final int getGlyphAdvance(int aSequence, int aFrameIndice)
	{
		return getAdvance(glyphIndex[aSequence] + aFrameIndice);
	}
	
	final void computeMetrics()
	{
		fontAscent = -getGlyphOffsetY(0, 0);
		fontDescent = getGlyphOffsetY(0, 1);
		computeLineSpacing();
		lineHeight = fontAscent + fontDescent;
		computeSpaceWidth();
	}
	
	public final void setFrameIndex(int aIndex)
	{
	}
	
	final void drawFrame(Graphics aGraphics, int aFrame, int aX, int aY, int aFlags)
	{
		paintFrame(aGraphics, aFrame, aX, aY, aFlags, 0, 0);
	}
	
	final void paintFramePart(Graphics aGraphics, int aFrame, int aPart, int aX, int aY, int aFlags, int aHotX, int aHotY)
	{
		int i = glyphIndex[aFrame] + aPart;
		int partFlags = glyphFlags[i] & 0xFF;
		int frame = seqLowBytes[i] & 0xFF | (partFlags & 0xC0) << 2;
		if ((featureFlags & 0x4000) != 0)
			currentPalette = frameColorSets[i] & 0xFF;
		int posY;
		int posX;
		// flag 0x10 marks a part that is itself a frame
		if ((aFlags & 4) != 0)
		{
			if ((partFlags & 0x10) != 0)
			{
				if ((aFlags & 1) != 0)
					posY = aY - getAdvance(i);
				else
					posY = aY + getAdvance(i);
				if ((aFlags & 2) != 0)
					posX = aX - getOffsetY(i);
				else
					posX = aX + getOffsetY(i);
			}
			else
			{
				if ((aFlags & 1) != 0)
					posY = aY - (getAdvance(i) + getFrameWidth(frame));
				else
					posY = aY + getAdvance(i);
				if ((aFlags & 2) != 0)
					posX = aX - (getOffsetY(i) + getFrameHeight(frame));
				else
					posX = aX + getOffsetY(i);
			}
		}
		else if ((partFlags & 0x10) != 0)
		{
			if ((aFlags & 1) != 0)
				posX = aX - getAdvance(i);
			else
				posX = getAdvance(i) + aX;
			if ((aFlags & 2) != 0)
				posY = aY - getOffsetY(i);
			else
				posY = aY + getOffsetY(i);
		}
		else
		{
			if ((aFlags & 1) != 0)
				posX = aX - (getAdvance(i) + getFrameWidth(frame));
			else
				posX = getAdvance(i) + aX;
			if ((aFlags & 2) != 0)
				posY = aY - (getOffsetY(i) + getFrameHeight(frame));
			else
				posY = aY + getOffsetY(i);
		}
		if ((partFlags & 0x10) != 0)
			paintFrame(aGraphics, frame, posX, posY, aFlags ^ partFlags & 0xF, aHotX, aHotY);
		else
			paintModule(aGraphics, frame, posX, posY, aFlags ^ partFlags & 0xF);
	}
	
	final int getFrameHeight(int aId)
	{
		return frameHeights[aId] & 0xFFFF;
	}
	
	final int getGlyphOffsetY(int aSequence, int aFrameIndice)
	{
		return getOffsetY(glyphIndex[aSequence] + aFrameIndice);
	}
	
	final void computeLineSpacing()
	{
		lineSpacing = getGlyphOffsetY(0, 2) - getGlyphOffsetY(0, 1);
	}
	
	final void setPalette(int aPalette)
	{
		if (aPalette < paletteCount)
		{
			currentPalette = aPalette;
		}
	}
	
	final void setPaletteAlpha(int aPalette, int aAlpha)
	{
		hasAlpha = true;
		int i = 0;
		int alpha1 = aAlpha & 0xFF;
		// magenta and fully transparent entries keep their alpha
		if ((featureFlags & 0x20000000) != 0) //raw
		{
			for (; i < palettes[aPalette].length; i++)
			{
				if ((palettes[aPalette][i] & 0xFFFFFF) != 0xFF00FF && (palettes[aPalette][i] >> 24) != 0)
					palettes[aPalette][i] = (((alpha1) & 0xFF) << 24)
							| (palettes[aPalette][i] & 0xFFFFFF);
			}
		}
		else
		{
			for (; i < palettes[aPalette].length; i++)
			{
				if ((palettes[aPalette][i] & 0xFFFFFF) != 0xFF00FF && (palettes[aPalette][i] >> 24) != 0)
					palettes[aPalette][i] = (((alpha1) & 0xFF) << 24)
							| (palettes[aPalette][i] & 0xFFFFFF);
			}
		}
	}
	
	final void setPaletteColor(int aPalette, int aColor)
	{
		hasAlpha = true;
		int color = aColor & 0xFFFFFF;
		for (int i = 0; i < palettes[aPalette].length; i++)
			if ((palettes[aPalette][i] & 0xFFFFFF) != 0xFF00FF && (palettes[aPalette][i] >> 24) != 0)
				palettes[aPalette][i] = (palettes[aPalette][i] & 0xFF000000)
						| color;
	}
	
	final int getFrameOffsetX(int aFrameIndiceIndex)
	{
		return frameOffsetX[aFrameIndiceIndex];
	}
	
	final int getGlyphFrameWidth(int aSequence, int aFrameIndice)
	{
		return getFrameWidth(seqLowBytes[glyphIndex[aSequence] + aFrameIndice] & 0xFF);
	}
	
	final void computeSpaceWidth()
	{
		spaceWidth = getGlyphAdvance(getCharIndex(' '), 0);
	}
	
	final int getFrameOffsetY(int aFrameIndiceIndex)
	{
		return frameOffsetY[aFrameIndiceIndex];
	}
	
	final int getGlyphFrameHeight(int aSequence, int aFrameIndice)
	{
		return getFrameHeight(seqLowBytes[glyphIndex[aSequence] + aFrameIndice] & 0xFF);
	}
	
	final int getAdvance(int aIndex)
	{
		return glyphAdvances[aIndex];
	}
	
	final int getSequenceFrameIndex(int aSequence, int aFrameIndice)
	{
		int i = frameDataStart[aSequence] + aFrameIndice;
		int lowFrameBits = frameIndexLow[i] & 0xFF;
		return (transformBits[i] & 0xC0) << 2 | lowFrameBits;
	}
	
	final int getOffsetY(int aIndex)
	{
		return glyphOffsetsY[aIndex];
	}
	
	final int getFrameBoundsWidth(int aFrame)
	{
		getFrameBounds(boundsBuffer, aFrame, 0, 0, 0);
		return boundsBuffer[2] - boundsBuffer[0];
	}
	
	final int getFrameBoundsHeight(int aFrame)
	{
		getFrameBounds(boundsBuffer, aFrame, 0, 0, 0);
		return boundsBuffer[3] - boundsBuffer[1];
	}
	
	final int getRectCount(int aId)
	{
		return boundsTable != null ? boundsTable[(aId + 1)] - boundsTable[aId] : 0;
	}
	
	final int getCharIndex(int aGlyph)
	{
		short lRes = 1;
		int groupIndex = aGlyph % groupCount;
		if (groupTable[groupIndex][0] == aGlyph)
			lRes = groupTable[groupIndex][1];
		else
		{
			int i = 2;
			int groupLength = groupTable[groupIndex].length;
			while ((i < groupLength) && (groupTable[groupIndex][i] != aGlyph))
				i += 2;
			if (i < groupLength)
				lRes = groupTable[groupIndex][(i + 1)];
		}
		return lRes;
	}
}
