/*
 * Runs the main menu as a state machine kept in the static field state: 6 asks about music, 0 is
 * the title menu, 1 is a four-way game choice, 5 passes drawing and keys to a settings screen, and
 * 2 to 4 draw nothing here. handleKey asks for a change through changeState, and update applies it
 * on a later call through setState, which also sets the soft keys for the new state. Choosing a
 * game or answering the music question calls GameCanvas.requestState instead. render draws the
 * current state and then runs BaseScreen's render.
 */
package unnamed;

import game.Main.GameCanvas;
import game.Main.GameMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen {
	/**
	 * Static, so it outlives an instance; the constructor reads it to restart in state 1 with
	 * music or in the music question, state 6.
	 */
	private static byte state = 6;
	private Image titleImage = null;
	private Image logoImage = null;
	private Image[] menuIcons = null;
	private Image background = null;
	private int selection = 0;
	/**
	 * Settings screen built with this screen as its owner; it is driven only in state 5.
	 */
	private GameState settingsScreen = new GameState(this);
	/**
	 * Chosen game corner in state 1: 0 top left, 1 top right, 2 bottom left, 3 bottom right, in
	 * the order of iconPositions.
	 */
	private int soundOption = 2;
	private Image[][] frames = null;
	private final int[] iconAnchors = new int[] {20, 24, 36, 40};
	/**
	 * Corner (x, y) pairs for icons 0 to 3: (0,0), (240,0), (0,320) and (240,320).
	 */
	private final int[] iconPositions = new int[] {0, 0, 240, 0, 0, 320, 240, 320};
	private Image[] selectedIcons = null;
	/**
	 * Triples of x, y and anchor for each choice's label; anchors 33, 6 and 10 are HCENTER|BOTTOM,
	 * VCENTER|LEFT and VCENTER|RIGHT.
	 */
	private final int[] labelPositions = new int[] {120, 240, 33, 120, 240, 33, 180, 160, 6, 60, 160, 10};
	/**
	 * True while state 1 steps the highlight by itself.
	 */
	private boolean awaitingMusic = false;
	private long promptStartTime = 0L;
	/**
	 * Highlights shown in turn while awaitingMusic, indexed by optionIndex.
	 */
	private final byte[] optionSequence = new byte[] {2, 0, 1, 3};
	private int optionIndex = 0;
	private Image overlayImage = null;
	private int frameCounter = 0;
	private AnimatedSprite[] sprites = null;

	public GameScreen() {
		byte[] directions = {1, -1, 1, 1, -1, -1, -1, 1};
		String[] gamePaths = {"/mainMenu/brother.png", "/mainMenu/maze.png", "/mainMenu/dao.png", "/mainMenu/ta.png"};
		String[] menuPaths = {"/mainMenu/select.png", "/mainMenu/help.png", "/mainMenu/about.png", "/mainMenu/setting.png", "/mainMenu/quit.png"};
		String[] namePaths = {"/mainMenu/brotherName.png", "/mainMenu/mazeName.png", "/mainMenu/chickenName.png", "/mainMenu/volcanoName.png"};
		// Any other saved state leaves the new screen with no pending change.
		switch (state) {
			case 1: {
				changeState((byte)1, true);
				// setState only plays track 0 when leaving state 5 or 6, so a return to state 1
				// starts it here.
				GameCanvas.resources.play(0, GameState.soundEnabled);
				break;
			}
			case 6: {
				changeState((byte)6, false);
				break;
			}
		}
	}

	private void setState(byte newState) {
		// Leaving state 5 or 6 starts track 0, subject to GameState.soundEnabled; this test reads
		// the old state, so it must stay before the assignment.
		switch (state) {
			case 5:
			case 6: {
				GameCanvas.resources.play(0, GameState.soundEnabled);
				break;
			}
		}
		state = newState;
		switch (state) {
			case 0: {
				this.leftSoftKey = -1;
				this.rightSoftKey = -1;
				break;
			}
			// While the highlight runs only left soft key 5 is shown; otherwise 4 and 1, the same
			// pair update sets when the sequence ends.
			case 1: {
				if (this.awaitingMusic) {
					this.leftSoftKey = 5;
					this.rightSoftKey = -1;
					break;
				}
				this.leftSoftKey = 4;
				this.rightSoftKey = 1;
				break;
			}
			case 2: {
				this.leftSoftKey = -1;
				this.rightSoftKey = -1;
				break;
			}
			case 3: {
				this.leftSoftKey = -1;
				this.rightSoftKey = 1;
				break;
			}
			case 4: {
				this.leftSoftKey = -1;
				this.rightSoftKey = 1;
				break;
			}
			case 5: {
				this.leftSoftKey = 4;
				this.rightSoftKey = 1;
				break;
			}
			case 6: {
				this.leftSoftKey = 8;
				this.rightSoftKey = 9;
				break;
			}
		}
	}

	@Override
	public final void release() {
		this.titleImage = null;
		this.logoImage = null;
		this.background = null;
		this.overlayImage = null;
		this.menuIcons = null;
		super.release();
		// The fields are cleared first so the collection can reclaim the images.
		GraphicsUtil.runGc();
	}

	@Override
	public final void update() {
		// A pending change is applied in place of a frame: state 2 if withTransition, otherwise
		// nextState. The early return skips the frame counter for that call.
		if (this.changed) {
			if (this.withTransition) {
				this.setState((byte)2);
			} else {
				this.setState(this.nextState);
			}
			this.changed = false;
			return;
		}
		// Wraps at 100000 so the count never overflows; render uses frameCounter % 15 for
		// blinking.
		this.frameCounter = ++this.frameCounter < 100000 ? this.frameCounter : 0;
		switch (state) {
			case 0: {
				break;
			}
			case 1: {
				// steps through the highlight sequence once per second, then stops
				if (this.awaitingMusic && System.currentTimeMillis() - this.promptStartTime >= 1000L) {
					// Starting from optionIndex 0 the highlight goes 2, 0, 1, 3; the step past
					// index 3 sets 2 again and ends the sequence with soft keys 4 and 1.
					++this.optionIndex;
					if (this.optionIndex < this.optionSequence.length) {
						this.soundOption = this.optionSequence[this.optionIndex];
						this.promptStartTime = System.currentTimeMillis();
						break;
					}
					this.soundOption = 2;
					this.awaitingMusic = false;
					this.leftSoftKey = 4;
					this.rightSoftKey = 1;
				}
				break;
			}
			case 2:
			case 3:
			case 4: {
				break;
			}
			case 5: {
				// The settings screen is advanced once per update while state 5 lasts.
				this.settingsScreen.show();
				break;
			}
		}
	}

	@Override
	public final void render(Graphics g) {
		switch (state) {
			case 0: {
				g.setClip(0, 0, 240, 320);
				g.drawImage(this.titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, 240, 320);
				// Icon i goes to a screen corner taken from pairs in iconPositions. iconAnchors gives the
				// anchors TOP|LEFT, TOP|RIGHT, BOTTOM|LEFT and BOTTOM|RIGHT.
				for (int i = 0; i < 4; ++i) {
					int iconIndex = i << 1;
					g.drawImage(this.menuIcons[i], this.iconPositions[iconIndex], this.iconPositions[iconIndex + 1], this.iconAnchors[i]);
				}
				// The logo is drawn again over the background for 10 of every 15 frames.
				g.drawImage(this.logoImage, 120, 142, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(this.background, 120, 166, Graphics.HCENTER | Graphics.BOTTOM);
				if (this.frameCounter % 15 < 10) {
					g.drawImage(this.logoImage, 120, 142, Graphics.HCENTER | Graphics.VCENTER);
				}
				g.drawImage(this.overlayImage, 120, 167, Graphics.HCENTER | Graphics.TOP);
				// The sprite is painted at x = 120 - w/2 + 5 and at 120 + w/2 - 5 for logo width
				// w; update runs before each paint, so it advances two steps per frame.
				int spriteX = 120 - (this.logoImage.getWidth() >> 1) + 5;
				int spriteY = 155 - (this.logoImage.getHeight() >> 1);
				this.sprites[0].update();
				this.sprites[0].paint(g, spriteX, spriteY);
				spriteX += this.logoImage.getWidth() - 10;
				this.sprites[0].update();
				this.sprites[0].paint(g, spriteX, spriteY);
				g.setClip(0, 0, 240, 320);
				break;
			}
			case 1: {
				g.setClip(0, 0, 240, 320);
				g.drawImage(this.titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, 240, 320);
				for (int i = 0; i < 4; ++i) {
					int iconIndex = i << 1;
					g.drawImage(this.menuIcons[i], this.iconPositions[iconIndex], this.iconPositions[iconIndex + 1], this.iconAnchors[i]);
				}
				// The chosen game's highlighted icon covers its normal icon at the same corner:
				// soundOption 2 draws at (0, 320) with BOTTOM|LEFT and its label at (180, 160).
				int activeIndex = this.soundOption << 1;
				g.drawImage(this.selectedIcons[this.soundOption], this.iconPositions[activeIndex], this.iconPositions[activeIndex + 1], this.iconAnchors[this.soundOption]);
				int overlayIndex = this.soundOption * 3;
				g.setClip(0, 0, 240, 320);
				g.drawImage(this.overlayImage, this.labelPositions[overlayIndex], this.labelPositions[overlayIndex + 1], this.labelPositions[overlayIndex + 2]);
				g.setClip(0, 0, 240, 320);
				break;
			}
			case 2: {
				break;
			}
			case 3: {
				break;
			}
			case 4: {
				break;
			}
			case 5: {
				this.settingsScreen.paint(g);
				break;
			}
			case 6: {
				g.setClip(0, 0, 240, 320);
				GraphicsUtil.fillRectColor(g, 0, 0, 240, 320, 0);
				g.setFont(GraphicsUtil.fontSmall);
				GraphicsUtil.drawStringWhite(g, "\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f", 120, 160, Graphics.HCENTER | Graphics.BOTTOM, -1);
				break;
			}
		}
		super.render(g);
	}

	@Override
	public final void handleKey(int keyCode) {
		switch (state) {
			case 0: {
				switch (keyCode) {
					case -3:
					case Canvas.KEY_NUM4: {
						// Five entries, 0 to 4, wrapping at both ends.
						this.selection = --this.selection >= 0 ? this.selection : 4;
						break;
					}
					case -4:
					case Canvas.KEY_NUM6: {
						this.selection = ++this.selection < 5 ? this.selection : 0;
						break;
					}
					case -6:
					case -5:
					case Canvas.KEY_NUM5: {
						switch (this.selection) {
							case 0: {
								// awaitingMusic is set after changeState but before update applies
								// state 1, so setState gives the sequence's soft keys.
								this.changeState((byte)1, false);
								this.soundOption = 2;
								this.awaitingMusic = true;
								this.promptStartTime = System.currentTimeMillis();
								this.optionIndex = 0;
								break;
							}
							case 1: {
								this.changeState((byte)3, false);
								break;
							}
							case 2: {
								this.changeState((byte)4, false);
								break;
							}
							case 3: {
								this.settingsScreen.reset();
								this.changeState((byte)5, false);
								break;
							}
							case 4: {
								GameMidlet.quit();
								return;
							}
						}
						break;
					}
				}
				break;
			}
			case 1: {
				// Only -6 stops the sequence early, leaving game 2 highlighted; every other key is
				// ignored until the sequence ends.
				if (this.awaitingMusic) {
					if (keyCode == -6) {
						this.awaitingMusic = false;
						this.soundOption = 2;
						this.leftSoftKey = 4;
						this.rightSoftKey = 1;
					}
					break;
				}
				switch (keyCode) {
					case -7: {
						this.changeState((byte)0, false);
						break;
					}
					case -3:
					case Canvas.KEY_NUM4: {
						// Left and right move within a row and up and down within a column of the
						// 2x2 grid; at an edge the key does nothing.
						if (this.soundOption == 0 || this.soundOption == 2) {
							return;
						}
						--this.soundOption;
						break;
					}
					case -4:
					case Canvas.KEY_NUM6: {
						if (this.soundOption == 1 || this.soundOption == 3) {
							return;
						}
						++this.soundOption;
						break;
					}
					case -1:
					case Canvas.KEY_NUM2: {
						if (this.soundOption == 0 || this.soundOption == 1) {
							return;
						}
						this.soundOption -= 2;
						break;
					}
					case -2:
					case Canvas.KEY_NUM8: {
						if (this.soundOption == 2 || this.soundOption == 3) {
							return;
						}
						this.soundOption += 2;
						break;
					}
					case -6:
					case -5:
					case Canvas.KEY_NUM5: {
						// Choices map to GameCanvas states: 0 to 2, 1 to 3, 2 to 1 and 3 to 4.
						switch (this.soundOption) {
							case 0: {
								GameCanvas.instance.requestState((byte)2);
								return;
							}
							case 1: {
								GameCanvas.instance.requestState((byte)3);
								return;
							}
							case 2: {
								GameCanvas.instance.requestState((byte)1);
								return;
							}
							case 3: {
								GameCanvas.instance.requestState((byte)4);
								return;
							}
						}
						break;
					}
				}
				break;
			}
			case 2: {
				break;
			}
			case 3: {
				break;
			}
			case 4: {
				break;
			}
			case 5: {
				this.settingsScreen.keyPressed(keyCode);
				break;
			}
			case 6: {
				switch (keyCode) {
					// Either answer goes on to GameCanvas state 3; -6 turns sound on and -7 turns
					// it off.
					case -6: {
						GameState.soundEnabled = true;
						GameCanvas.instance.requestState((byte)3);
						break;
					}
					case -7: {
						GameState.soundEnabled = false;
						GameCanvas.instance.requestState((byte)3);
						break;
					}
				}
				break;
			}
		}
	}

	@Override
	public final void pause() {
	}
}
