/*
 * Paints a full-screen message: a dark background with centred, word-wrapped white text and, when
 * one is loaded, a centred image from GameSettings between two texts. The screen takes no input:
 * every key is accepted but ignored, and pointer handlers report nothing handled. drawScreen picks
 * what to show from the trial and ad-loaded flags, and drawWrappedText returns the y just below
 * its last line so drawScreen can stack the image and the second text beneath it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessageScreen extends Container
{
	public MessageScreen(Owner owner)
	{
		super(null, 0, 0, 0, 0, 0, false);
	}

	protected final void onShow()
	{

	}

	protected final void onHide()
	{

	}

	public final void onKey(int key)
	{

	}

	public final boolean isKeyAccepted(int keyCode)
	{
		return true;
	}

	public final void onCommand(int commandID)
	{

	}

	public final boolean onPointerPressed(int x, int y)
	{
		return false;
	}

	public final boolean onPointerReleased(int x, int y)
	{
		return false;
	}

	public final void drawScreen(Graphics g, int alpha, int bgAlpha)
	{
		g.setColor(0x222222);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());

		if (!GameSettings.trialMode)
		{
			if (!GameSettings.adLoaded)
			{
				drawWrappedText(g, GameSettings.adMessage,
						15, g.getClipWidth());
			}
			else if (GameSettings.adImage != null)
			{
				int yPos = drawWrappedText(g, GameSettings.adMessage, 15, g.getClipWidth());
				yPos += 15;
				// The image top is the lower of "15 below the text" and "vertically centred"; e.g.
				// screen height 320 and image height 100 centre it at 110, so text ending at 60
				// (75 after the gap) is pushed down to 110.
				if (yPos < (DisplayConfig.screenHeight - GameSettings.adImage.getHeight()) / 2)
				{
					yPos = (DisplayConfig.screenHeight - GameSettings.adImage.getHeight()) / 2;
				}

				g.drawImage(GameSettings.adImage, (g.getClipWidth() - GameSettings.adImage.getWidth()) / 2,
						yPos, Graphics.TOP | Graphics.LEFT);
				yPos += GameSettings.adImage.getHeight();
				yPos += 10;
				if (GameSettings.adText != null)
				{
					drawWrappedText(g, GameSettings.adText, yPos, g.getClipWidth());
				}
			}
			else if (GameSettings.adText != null)
			{
				drawWrappedText(g, GameSettings.adText, 100, g.getClipWidth());
			}
		}
		else
		{
			drawWrappedText(g, GameSettings.adFailedMessage, 100, g.getClipWidth());
		}
	}

	/**
	 * Collects characters into a word and, at each space, moves the line to screen if adding the
	 * word would pass maxWidth, then appends the word; every drawn line is centred on the clip
	 * width. The last word gets the same test after the loop and the final line is always drawn,
	 * so even an empty message advances yPos by one font height. adMsg must not be null.
	 */
	private static int drawWrappedText(Graphics g, String adMsg, int yPos, int maxWidth)
	{
		g.setColor(0xffffff);
		Font messageIntroFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		String word = "";
		String line = "";
		g.setFont(messageIntroFont);
		for (int i = 0; i < adMsg.length(); i++)
		{
			if (adMsg.charAt(i) == ' ')
			{
				// The width test includes the joining space, matching what the line becomes after
				// the append.
				if (messageIntroFont.stringWidth(line + " " + word) > maxWidth)
				{
					// Too long now, draw a line
					g.drawString(line, (g.getClipWidth() - messageIntroFont.stringWidth(line)) / 2, yPos,
						Graphics.TOP | Graphics.LEFT);
					yPos += messageIntroFont.getHeight();
					line = "";
				}
				line += " " + word;
				word = "";
			}
			else
			{
				word += adMsg.charAt(i);
			}
		}
		if (messageIntroFont.stringWidth(line + " " + word) > maxWidth)
		{
			// Too long now, draw a line
			g.drawString(line, (g.getClipWidth() - messageIntroFont.stringWidth(line)) / 2, yPos,
					Graphics.TOP | Graphics.LEFT);
			yPos += messageIntroFont.getHeight();
			line = "";
		}
		line += " " + word;
		g.drawString(line, (g.getClipWidth() - messageIntroFont.stringWidth(line)) / 2, yPos,
				Graphics.TOP | Graphics.LEFT);
		yPos += messageIntroFont.getHeight();
		return yPos;
	}
}
