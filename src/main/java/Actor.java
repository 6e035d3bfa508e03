/*
 * Actors move once a frame in update, enemies bouncing off the side edges, and fire volleys of
 * shots whose kinds and speeds come from their spawn table rows. The player's volley goes into
 * Game.playerShots through fire, and an enemy's goes into Game.enemyShots. Damage goes through
 * hit, which hands the explosion to Game.setActorState for scoring and pickup drops. The shot
 * arrays, their counts, Game.player and Game.bombTimer are the state these methods share with
 * Game.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The player (kind 100), an enemy, or a shot (flags 1; its kind indexes shotSprites). Units are
 * hundredths of a pixel; state 1 moves, 4 is the player in control, 5 the player flying in or out
 * (an enemy: struck by the bomb), 6 explodes, 0 means remove.
 */
public final class Actor extends Sprite
{
	int hp;
	/** The player's blink, or an enemy's hit flash. */
	int timer;
	/** The explosion's frame. */
	int effectFrame;
	/** Frames to an enemy's next volley. */
	int volleyTimer;

	/**
	 * The player at pixel (x, y), flying in.
	 */
	public Actor(int x, int y)
	{
		// The enemy constructor sets hp from the player's stats, and then the position and state
		// are overridden.
		this((byte) 100, x * 100);
		this.y = y * 100;
		this.state = 5;
		// The health bar starts full, at two pixels per hp.
		Game.shownHp = hp * 2;
	}

	/**
	 * An enemy entering just above the top at x, heading down and toward the middle.
	 */
	public Actor(byte kind, int x)
	{
		int[] stats = getStats(kind);
		this.kind = kind;
		this.x = x;
		this.halfWidth = (short) (stats[0] * 50);
		this.halfHeight = (short) (stats[1] * 50);
		// The whole box starts above the top edge, so the enemy slides in.
		this.y = -halfHeight;
		// 6400 is the middle of the 12800-wide field. For example, a start at x 3000 with stats[2]
		// = 1 moves +100 a frame, toward the middle.
		this.velocityX = (short) (x > 6400 ? -stats[2] * 100 : stats[2] * 100);
		this.velocityY = (short) (stats[3] * 100);
		this.hp = stats[5];
		// The first volley waits a full period, like every later volley.
		this.volleyTimer = getSpawnTable(kind)[0][2];
		this.state = 1;
	}

	/**
	 * A shot with a small fixed box.
	 */
	public Actor(byte kind, int x, int y, int velocityY)
	{
		this.kind = kind;
		this.x = x;
		this.y = y;
		this.halfWidth = 200;
		this.halfHeight = 200;
		this.velocityY = (short) velocityY;
		this.flags = 1;
		this.state = 1;
	}

	public final void update()
	{
		// An exploding actor stays where it is and does not fire.
		if (this.state == 6)
			return;
		this.x += this.velocityX;
		this.y += this.velocityY;
		if (this.flags == 1)
		{
			// Shots are removed once they are out of bounds and skip all of the enemy logic below.
			if (this.isOutOfBounds())
				this.state = 0;
			return;
		}

		// bounce off the side edges
		if (x - halfWidth < 0)
			this.velocityX = (short) Math.abs(this.velocityX);
		else if (x + halfWidth > 12800)
			this.velocityX = (short) -Math.abs(this.velocityX);
		// bosses stop near the top
		if (kind >= 11 && kind <= 13 && y >= 4000)
			this.velocityY = 0;
		if (this.isOutsideEdges(0x0004))
			this.state = 0;
		// A bomb-struck enemy fires no volleys until bombTimer runs out, because volleys need
		// state 1.
		if (this.state == 5 && Game.bombTimer == 0)
			this.state = 1;

		// A volley fires every row of the spawn table at the player.
		byte[][] table = getSpawnTable(kind);
		// A negative first byte in row 0 marks a kind that never fires. The countdown runs only in
		// state 1, so a struck enemy's timer holds.
		if (this.state == 1 && table[0][0] >= 0 && --this.volleyTimer <= 0)
		{
			this.volleyTimer = table[0][2];
			for (int i = 0; i < table.length; i++)
				shoot(table[i], i, Game.enemyShots);
		}
	}

	/**
	 * The player's volley: rows 0-2 of its spawn table for the first role, 3-5 for the second.
	 */
	public final void fire()
	{
		byte[][] table = getSpawnTable(kind);
		for (int i = 0; i < 3; i++)
			shoot(table[Game.firstRoleSelected ? i : i + 3], i, Game.playerShots);
	}

	/**
	 * Fires one {shot kind, speed} row from gun i, or the last gun there is: straight up for the
	 * player, aimed at the player for an enemy.
	 */
	private void shoot(byte[] row, int gun, Actor[] shots)
	{
		int[] stats = getStats(kind);
		// Gun offsets are (x, y) pairs from stats[6]. For example, a stats length of 10 gives a
		// largest gun of 1, so guns 1 and 2 both fire from stats[8] and stats[9].
		gun = Math.min(gun, (stats.length - 8) / 2);
		int slot = Game.freeSlot(shots);
		// When every slot is taken, the shot is silently dropped.
		if (slot < 0)
			return;
		// A negative velocity goes up. For an enemy shot, aimAt below replaces it with the same
		// speed aimed at the player.
		shots[slot] = new Actor(row[0], x + stats[6 + gun * 2] * 100, y + stats[7 + gun * 2] * 100,
				-row[1] * 100);
		if (shots == Game.playerShots)
			Game.playerShotCount++;
		else
		{
			shots[slot].aimAt(row[1] * 100, Game.player);
			Game.enemyShotCount++;
		}
	}

	/**
	 * One hit: the player loses 4 hp and blinks, ignoring hits while it blinks; an enemy loses 10
	 * and flashes. Either explodes at 0.
	 */
	public final void hit()
	{
		// Enemies have no blink, so they take every hit.
		if (this != Game.player)
		{
			this.hp -= 10;
			this.timer = 4;
		}
		else if (this.timer > 0)
			return;
		else
		{
			this.hp -= 4;
			// For 20 frames the player ignores further hits.
			this.timer = 20;
			if (this.hp <= 0)
			{
				// No blink, so the explosion shows at once.
				this.timer = 0;
				Game.respawnTimer = 20;
			}
		}
		// Both branches explode at hp 0 or below.
		if (this.hp <= 0)
			Game.setActorState(this, (byte) 6);
	}

	public final void draw(Graphics g, Renderer r)
	{
		// Positions are drawn in whole pixels, so the hundredths are truncated.
		r.draw(g, x / 100, y / 100);
	}
}
