/*
 * Holds one level-script node read from a stream and also serves as a doubly linked list, with
 * text helpers. The stream constructor parses a layer 0, 1 or 2 record and stores the layer in the
 * high nibble of flags; run and activate dispatch on it and change the shared static game through
 * its spawn lists, camera, dialogue and item calls. A node used as a list head keeps its first
 * child in next, its last in prev and the size in count, and each child wraps an item in target.
 * loadTexts fills a static string table that getText indexes, and wrapText splits a string into
 * lines for a Font.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class SceneNode {

	/**
	 * Shared DeviceInfo used by both the stream constructor and run and activate, so it must be
	 * set before records are read; clears sets it to null and initStatics does not restore it.
	 */
	public static   DeviceInfo 	game;
	
	/**
	 * Passed to dropItems; a layer-0 subType-0 record with delay 0 sets it to false.
	 */
	private  boolean 	looping = true;
	
	/**
	 * For a list head, next is the first child and prev the last; for a child, they link to its
	 * neighbours.
	 */
	public   SceneNode   	next;
	private  SceneNode   	prev;
	public  Object 		target;
	
	public   static  byte[] scratch;
	/**
	 * Records the newest instance; loadTexts builds one only to reach getClass for resource
	 * lookup.
	 */
	public   SceneNode() {
		instance = this;
	}
	 public static SceneNode instance;
	/**
	 * High nibble holds the layer passed to the stream constructor; the low bits come from the
	 * record.
	 */
	public   byte 	flags;
	public   byte   subType;
	private  byte       soundId;
	public   byte   stopSound;
	public   byte 	param;
	/**
	 * activate returns at once while this is positive; 0 marks the node as active.
	 */
	public   short 	delay = -1;
	/**
	 * On a list head this is the child count that getChildren relies on; stream records reuse it
	 * as a group size or registration kind.
	 */
	public int count;
	public int left;
	public int right;
	public int top;
	public   int bottom;
	public   int posX;
	public   int posY;
	public   int time;
	public  int startY;
	public  boolean toggled;

	static {
		Static.regClass(3);
		initStatics();
	}

	public  byte onEnter[];

	private byte onExit[];

	/**
	 * For layer 0 subType 1, groups of values passed to spawnGroup; for layer 2, arrays holding a
	 * command type followed by its arguments.
	 */
	private byte[][] commands;

	public  Anim 		anim;


	public SceneNode(int posX, int posY, int delay) {
		this.posX = posX;
		this.posY = posY;
		this.delay = (short) delay;
	}

	/**
	 * 获取关卡指令序列
	 */
	public SceneNode(DataInputStream in, byte layer) throws IOException {
		this.flags = (byte) (layer << 4);

		if (layer == 0) {
			// Positions are stored multiplied by 1024, so a raw 5 becomes 5120.
			this.posX = in.readInt() << 10;
			this.posY = in.readInt() << 10;

			byte packed = in.readByte();
			// Example: a byte of 0x13 puts 1 in the low bits of flags and sets subType to 3; the
			// mask keeps a negative byte's sign bits out.
			this.flags |= (packed >> 4) & 0x0f;
			this.subType = (byte) (packed & 0x0f);
			this.soundId = in.readByte();
			this.stopSound = in.readByte();

			switch ((this.flags & 0x0f)) {
			case 1:
				// The value read is a full width, and shifting by 9 instead of 10 halves it: a raw
				// 4 gives left = posX - 2048 and right = posX + 2048.
				int halfWidth = in.readInt() << 9;
				int height = in.readInt() << 10;
				this.left = this.posX - halfWidth;
				this.right = this.posX + halfWidth;
				this.top = this.posY;
				this.bottom = this.posY + height;
				break;
			case 2:
				this.right = in.readInt() << 10;
				this.left = this.right;
				break;
			}

			switch (this.subType) {
			case 0:
				this.param = in.readByte();
				// For param values of -2 or lower, no delay or onEnter bytes follow in the stream,
				// so the record ends here.
				if (this.param > -2) {
					this.delay = in.readShort();
					this.onEnter = SceneNode.readBytes(in);

					this.time = this.posX;
					this.startY = this.posY;
					this.looping = (this.delay != 0);
				}
				break;
			case 1:
				// A toggled record carries one packed byte that run splits into scene and phase;
				// otherwise it carries a count of command groups.
				if (this.toggled = (in.readByte() == 1)) {
					this.param = in.readByte();
				} else {
					byte commandCount = in.readByte();
					if (commandCount > 0) {
						this.commands = new byte[commandCount][];

						for (int i = 0; i < commandCount; i++) {
							this.commands[i] = SceneNode.readBytes(in);
						}
					}
				}
				break;
			case 2:
				in.readShort();
				break;
			case 3:
				this.count = in.readByte();
				break;
			case 4:
				this.count = in.readByte();
				// The count read here selects the list or game field that receives this node;
				// values other than 0 to 3 read nothing further.
				switch (this.count) {
				case 1:
					byte d = in.readByte();
					byte viewPhase = in.readByte();

					if (d == 0) {
						game.addSpawnPoint(viewPhase, (byte) 0, this, false);
					} else if (viewPhase == 0) {
						game.startPoint = this;
					} else {
						game.exitPoint = this;
					}
					break;
				case 0:
					game.spawnPoints.addChild(this, null);
					break;
				case 2:
					game.waypointList.addChild(this, null);
					break;
				case 3:
					game.triggers.addChild(this, null);
					this.time = in.readByte() * 1000;
					this.time = Anim.scaleTime(this.time);

					this.param = in.readByte();
					this.onEnter = SceneNode.readBytes(in);
					break;
				}
				break;
			}

			// Keeps layer-0 records out of the layer 1 and 2 parsing below.
			return;
		}

		if (layer == 1) {
			int packed = in.readByte();

			// Example: 0xA5 gives param 5, count 2 and toggled true, with the masks removing the
			// sign bits of the negative byte.
			this.param = (byte) (packed & 0x0f);
			this.count = (byte) ((packed >> 4) & 0x07);
			this.toggled = ((packed & 0x80) != 0);
			int packedType = in.readByte();
			// Example: 0xC3 gives subType 3 and adds 3 to the low bits of flags.
			this.subType = (byte) (packedType & 0x3F);
			this.flags |= (packedType >> 6) & 0x03;

			this.delay = this.subType;
			this.onEnter = SceneNode.readBytes(in);
			this.onExit = SceneNode.readBytes(in);
		} else if (layer == 2) {
			this.delay = in.readByte();
			this.onEnter = SceneNode.readBytes(in);
			this.onExit = SceneNode.readBytes(in);

			byte commandCount = in.readByte();

			if (commandCount > 0) {
				this.commands = new byte[commandCount][];
				for (int c = 0; c < commandCount; c++) {
					byte header = in.readByte();

					int type  = (header >> 4) & 0x0f;
					// Example: the header 0x62 makes the array {6, a, b}, which run's case 6 reads
					// as command[1] and command[2].
					int argCount = (header & 0x0f);
					this.commands[c] = new byte[1 + argCount];
					this.commands[c][0] = (byte)type;

					if (argCount > 0) for (int i = 0; i < argCount; i++) this.commands[c][i + 1] = in.readByte();
				}
			}
		}
	}

	/**
	 * Reads a signed length byte and then that many bytes; a length of zero or less gives null
	 * rather than an empty array, so callers test for null.
	 */
	public static byte[] readBytes(DataInputStream in) throws IOException {
		byte[] ret = null;
		byte length = in.readByte();
		if (length > 0) {
			ret = new byte[length];
			for (int i = 0; i < length; i++)
			{
				ret[i] = in.readByte();
			}
		}

		return ret;
	}

	/**
	 * Layer 0 dispatches on subType, layer 2 runs its lists and commands once, and layer 1 does
	 * nothing here.
	 */
	public final void run() {
		switch (this.flags >> 4) {
		case 0:
			if (this.soundId >= 0) {
				game.addLabelById(this.soundId);
			}
			switch (this.subType) {
			case 0:
				if (this.param >= 0) {
					DeviceInfo.attachSprite(this, this.param, this.delay);
				}
				if (this.delay == 0) {
					activate();
				}
				break;
			case 1:
				if (this.toggled) {
					// When gameMode is 1 and slot 1 is selected, the toggled scene is skipped.
					if ((DeviceInfo.gameMode == 1) && (MenuScreen.currentSlot == 1)) return;
					// Example: a param of 0x23 gives scene 2 and phase 3.
					byte scene = (byte)((this.param >> 4) & 0x0f);
					byte phase = (byte)(this.param & 0x0f);
					game.addSpawnPoint(scene, phase, this, true);
					return;
				} 
				if (this.commands != null) activate(); else if (this.stopSound >= 0) game.addLabelById(this.stopSound); 
				break;
			case 2:
				break;
			case 3:
				game.spawnGroup(this, (byte)this.count, true);
				break;
			case 4:
				break;
			}
			return;
		case 2:
			if (this.onEnter != null) {
				// Lists are handled from last to first and then dropped, so a second run skips
				// them.
				for (int i = this.onEnter.length - 1; i >= 0; i--) game.addItemById(this.onEnter[i]);
				this.onEnter = null;
			}

			if (this.onExit != null) {
				for (int i = this.onExit.length - 1; i >= 0; i--) game.addLabelById(this.onExit[i]);
				this.onExit = null;
			}

			if (this.commands != null) {
				// Each command slot is cleared after it runs and the array is dropped at the end,
				// so a layer-2 script runs at most once.
				for (int i = this.commands.length - 1; i >= 0; i--) {
					byte[] command; if (((command = this.commands[i]) != null)) {
						switch (command[0]) {
						case 0:
							switch (command[1]) {
							case 0:
								game.lockScroll = true;
								break;
							case 1:
								if (DeviceInfo.gameMode == 1) game.placeFleet();
								game.lockScroll = false;
								game.fightMode = false;
								break;
							default:
								break;
							case 3:
								game.lockCameraPos();
								break;
							case 4:
								game.finishGame();
								break;
							case 5:
								if (!game.bossActive) {
									game.bossActive = true;
									 // The track name is built from a one-based level number: a
									 // levelIndex of 0 plays "BOSS1". Later calls with the boss
									 // already active lock the camera instead.
									 GameCanvas.instance.bgmSound.play("BOSS" + (game.levelIndex + 1), "midi", (byte)-1, true, (byte)0);
									break;
								} 
								game.lockCamera();
								break;
							case 6:
								game.needClear = true;
								game.waitingForInput = false;
								break;
							}

							break;
						case 3:
							game.lockCameraPos();
							byte vel = command[3];
							// Example: with a velocityX of 10240 the threshold is 10, so a command
							// speed of 8 is raised to 12.
							if (vel <= (game.player.velocityX >> 10)) {
								vel = 12;
							}

							game.setFollowTarget(null, game.player, command[2], (command[1] == 1), vel);
							break;
						case 4:
							game.targetIndex = 15;
							game.setCameraBounds(game.spawnEntries[command[1]].posX, game.spawnEntries[command[2]].posX);
							break;
						case 5:
							game.setFollowTarget(game.spawnEntries[command[2]], null, command[3], (command[1] == 1), command[4]);
							break;
						case 6:
							game.player.autoMove = true;
							game.player.walkTargetX = game.spawnEntries[command[1]].posX;
							game.player.walkEvent = command[2];
							break;
						default:
							break;
						case 8:
							// This command targets another node by its index in spawnEntries; one with
							// a running anim is finished rather than activated.
							SceneNode other = game.spawnEntries[command[1]];
							if (other.anim != null) {
								other.anim.finish(); break;
							} 
							// activate returns early while delay is positive, so it is cleared
							// first.
							other.delay = 0;
							other.activate();
							break;
						case 9:
							game.cannon.autoMove = true;
							game.cannon.walkTargetX = game.spawnEntries[command[2]].posX;
							game.cannon.walkEvent = command[3];
							break;
						case 10:
							game.resetTransition(true);
							game.dialogFrameY = -Sprite.frames[98][0].height;
							game.fightMode = true;
							game.waitingForInput = true;

							game.introDone = true;
							System.out.println("lisdjjkkj = " + game.storyTexts.length);
							game.pendingText = game.storyTexts[command[2]];
							game.loadNextTextPage();
							game.pendingAction = command[1];
							// Clears held keys so that the dialogue does not take input pressed
							// before it opened.
							GameCanvas.keyState = 0;
							break;
						case 11:
							game.hasPendingKey = true;
							game.pendingActorIndex = command[1];
							game.keyHint = command[2];
							game.transitionStep = 6;
							break;
						case 12:
							game.selectedIndex = command[1];
							game.selectedTarget = command[2];
							break;
						}

					}

					this.commands[i] = null;
				}

				this.commands = null;
			}
			break;
		}
	}

	/**
	 * Layer 0 finishes its subType's step, and layer 1 fires its onExit labels once; both then
	 * pass onEnter, which may be null, to dropItems. subType 4 only resets its timer, and other
	 * layers return without dropping anything.
	 */
	public final void activate() {
		if (this.delay > 0) return;
		this.delay = 0;

		switch (this.flags >> 4) {
		case 0:
			boolean done = false;

			if (this.subType == 3) {
				done = true;
			} else if (this.subType == 1) {
				int group;
				// Each call opens the scenes of the next unused command group only; done becomes true
				// once every group has been consumed.
				for (group = 0; group < this.commands.length; group++) {
					if (this.commands[group] != null) {
						for (int c = 0; c < this.commands[group].length; c++) {
							game.spawnGroup(this, this.commands[group][c], false);
						}
						this.commands[group] = null; break;
					} 
				} 
				// group equals the length only when no group was left: with two groups, the first
				// call spawns group 0, the second spawns group 1, and only the third sets done.
				done = (group == this.commands.length);

				if (this.commands.length > 1 && done) game.targetIndex = 15;
			} else if (this.subType == 0) {
				// While an anim exists it is finished and done stays false, so this call neither
				// plays stopSound nor drops items.
				if (this.anim != null) this.anim.finish(); else done = true; 
			} else if (this.subType == 4) {
				this.delay = -1;
				if (this.startY == 0) {
					// On the first call, a param of 5 sets both startY and time to 5000; later
					// calls restore time from startY.
					this.startY = this.time = this.param * 1000;
				} else {
					this.time = this.startY;
				} 
				return;
			} 

			if (done && this.stopSound >= 0) game.addLabelById(this.stopSound);


			if (!done)return;
			break;
		case 1:
			if (this.onExit != null) {
				for (int i = 0; i < this.onExit.length; i++) game.addLabelById(this.onExit[i]);
				this.onExit = null;
			} 
			break;
		default:
			return;
		}

		game.dropItems(this.onEnter, this.time, this.startY, this.looping, null);
	}

	private static  String[] texts;

	/**
	 * Walks next from the head and casts each target to SceneNode, so every item must be a
	 * SceneNode and count must match the list's length; an empty list gives null.
	 */
	public final SceneNode[] getChildren() {
		if (this.count == 0) return null;

		SceneNode[] ret = new SceneNode[this.count];
		int i = 0;

		for (SceneNode child = this.next; child != null; i++) {
			ret[i] = (SceneNode)child.target;
			child = child.next;
		}

		return ret;
	}

	/**
	 * With atNode, the new child goes just before it and becomes the first if atNode was first;
	 * without it, the child is appended. Example: A,B with atNode B becomes A,x,B.
	 */
	public final void addChild(Object item, SceneNode atNode) {
		SceneNode child = new SceneNode();

		child.target = item;

		if (atNode != null) {
			if ((child.prev = atNode.prev) != null) { child.prev.next = child;
			} else this.next = child;

			child.next = atNode;
			atNode.prev = child;
		} else if (this.prev != null) {
			child.prev = this.prev;
			this.prev.next = child;
			this.prev = child;
		} else {
			this.prev = child;
			this.next = child;
		} 

		this.count++;
	}

	/**
	 * Compares by identity and returns the wrapping child, or null when the item is absent.
	 */
	public final SceneNode findChild(Object item) {
		SceneNode child = this.next;

		while (child != null) {
			if (child.target == item) {
				break;
			}
			child = child.next;
		}

		return child;
	}

	/**
	 * Unlinks node from its neighbours or from the head's ends; node must belong to this list,
	 * since count drops in every case.
	 */
	public final void removeChild(SceneNode node) {
		if (node == null) return;

		if (node.prev != null) node.prev.next = node.next;
		else this.next = node.next;

		if (node.next != null) node.next.prev = node.prev;
		else this.prev = node.prev;

		this.count--;
	}

	/**
	 * Drops only the head's links and count; the former children keep their own links.
	 */
	public final void clearChildren() {
		this.prev = null;
		this.next = null;
		this.count = 0;
	}

	/**
	 * The resource holds an int count followed by that many UTF strings, and the count is
	 * returned. Any failure is rethrown unchecked.
	 */
	public static int loadTexts(String file) {
		try {
			new SceneNode();
			texts = null;
			DataInputStream in = new DataInputStream(instance.getClass().getResourceAsStream(file));
			texts = new String[in.readInt()];

			for (int i = 0; i < texts.length; i++) {
				texts[i] = in.readUTF();

			}
			in.close();

			return texts.length;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public static String getText(int id) {
		// Ids arrive as signed bytes, so -56 maps to 200; an id past the table gives a placeholder
		// string.
		if (id < 0) id += 256;

		if (id < texts.length) return texts[id];

		return "No text: " + id;
	}

	public static String replaceOnce(String original, String target, String replacement) {
		int index = original.indexOf(target);

		// Only the first match is replaced: ("a%b%", "%", "1") gives "a1b%"; with no match the
		// original comes back.
		return (index != -1) ? original.substring(0, index) + replacement + original.substring(index + target.length()) : original;
	}

	/**
	 * Each line is grown break by break while font.stringWidth of the trimmed text stays within
	 * wrapMax. A '\n' forces a break, and a single unit too wide alone is cut character by
	 * character.
	 */
	public static String[] wrapText(String str, int wrapMax, Font font) {
		Vector vect = new Vector();
		int from = 0;
		int length = str.length();
		String txt = null;

		// An empty text has no lines.
		while (from < length) {
			int pos = from;
			int newline = str.indexOf('\n', pos);

			// Extend the line break by break until it no longer fits
			while (true) {
				int prevPos = pos;
				String prevTxt = txt;

				pos = findBreak(str, pos);

				if (newline >= 0 && newline < pos) pos = newline;

				txt = str.substring(from, pos).trim();

				if (font.stringWidth(txt) > wrapMax) {
					// If an earlier break fitted, the line falls back to it; otherwise the first
					// unit alone is too wide and is shortened until it fits.
					if (prevPos != from) {
						pos = prevPos;
						txt = prevTxt;
					} else {
						int to = txt.length() - 1;
						while (to > 0) {
							String resized = txt.substring(0, to);
							if (font.stringWidth(resized) <= wrapMax) {
								pos = from + to;
								txt = resized;
								break;
							}
							to--;
						}
					}
				} else if (pos == newline) {
					// Steps past the '\n' so that the next line starts after it.
					pos++;
				} else if (pos < length) {
					// The text still fits and more text remains, so the line is tried one break
					// longer.
					continue;
				}

				vect.addElement(txt);
				from = pos;
				break;
			}
		}

		String[] out = new String[vect.size()];
		vect.copyInto(out);
		return out;
	}

	private static int findBreak(String txt, int from) {
		// A wide character forms a break unit by itself. Otherwise the unit runs through the next
		// space, or to the end, and stops early before any wide character: from 0 in "ab cd"
		// returns 3.
		if (isWideChar(txt.charAt(from))) {
			return from + 1;
		} else
		{
			int end;
			int start = from;
			while ((end = txt.indexOf(' ', start)) == 0) {
				start++;
			}

			end = (end == -1) ? txt.length() : (end + 1);
			for (++start; start < end; start++) {
				char c = txt.charAt(start);
				if (isWideChar(c)) {
					return start;
				}
			}
			return end;
		}
	}

	private static boolean isWideChar(int c) {
		// Three fixed code point ranges count as wide, and lines may break before or after any of
		// them.
		return ((c >= 11904 && c < 44032) || (c >= 63744 && c < 64256) || (c >= 65280 && c < 65504));
	}

	public static void initStatics() {
		scratch = new byte[1];
	}

	public static void clears() {
		game = null;
		scratch = null;
		instance = null;
		texts = null;
	}

	// Rethrows any exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked Throwable leave as T, so the method never returns
		// normally and callers write throw rethrow(t).
		throw (T) thrown;
	}
}
