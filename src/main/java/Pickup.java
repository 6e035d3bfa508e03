/*
 * A collectible that drifts across a 12800 by 16000 field, in hundredths of a pixel, and applies
 * its effect when it overlaps the player. Each update moves it, bounces it off the edges while
 * bounces remain, checks for a player hit through applyToPlayer, and sets state 0 once it leaves
 * an edge named in edgeMask. Score kinds instead switch to state 2, where update counts timer down
 * and draw shows the amount in flashing colour in place of the sprite.
 */
import javax.microedition.lcdui.Graphics;

public final class Pickup extends Sprite
{
	int amount;
	/**
	 * While moving, this counts the remaining bounces; in state 2 it counts down the display time.
	 */
	byte timer = 0;
	int edgeMask;

	/**
	 * 
	 * @param type
	 *            Type of pickup. 0: health 1: bomb 2: trap 3, 4: score
	 */
	public Pickup(int x, int y, int type, int quantity)
	{
		this.x = x;
		this.y = y;
		this.edgeMask = 0x000f;
		this.state = 1;
		this.velocityX = (short) (Game.random() % 2 == 0 ? -300 : 300);
		// Pickups below the middle of the field start moving up, and the rest start moving down.
		this.velocityY = (short) (y > 8000 ? -300 : 300);
		this.timer = 6;
		this.amount = quantity;
		this.kind = (byte) type;
		switch (type)
		{
		case 0:
			halfWidth = 700;
			halfHeight = 700;
			return;
		case 1:
			halfWidth = 400;
			halfHeight = 700;
			break;
		case 2:
			halfWidth = 600;
			halfHeight = 600;
			return;
		case 3:
			halfWidth = 600;
			halfHeight = 600;
			this.velocityX = 0;
			this.velocityY = 200;
			this.timer = 0;
			// Score pickups drop without bouncing and leave past the bottom edge.
			this.edgeMask = 0x0004;
			return;
		case 4:
			halfWidth = 400;
			halfHeight = 300;
			this.velocityX = 0;
			this.velocityY = 200;
			this.timer = 0;
			this.edgeMask = 0x0004;
			break;
		}

	}

	public final void draw(Graphics g, Renderer r)
	{
		if (this.state == 2)
		{

			g.setClip(x / 100, (y - halfHeight) / 100, 40, 26);
			g.setColor((Game.frameCounter % 2 == 0) ? 0x00ff0000 : 0x00ffff00);
			g.drawString(amount + "", x / 100, (y - halfHeight) / 100,
					Graphics.TOP | Graphics.LEFT);
		}
		else
			r.draw(g, x / 100, y / 100);
	}

	public final void update()
	{
		if (this.state == 2)
		{
			this.timer--;
			if (this.timer == 0)
				this.state = 0;
			return;
		}
		this.x += this.velocityX;
		this.y += this.velocityY;

		// bounce off the edges while bounces remain
		if (timer > 0)
		{
			if (y - halfHeight <= 0)
			{
				this.velocityY = (short) Math.abs(this.velocityY);
				// A corner hit can take off two bounces in one update, so timer may drop below
				// zero, which also ends bouncing.
				timer--;
			}
			if (y + halfHeight >= 16000)
			{
				this.velocityY = (short) -Math.abs(this.velocityY);
				timer--;
			}

			// The side limits use fixed margins of 2000 and 1000, not halfWidth.
			if (x - 2000 <= 0)
			{
				this.velocityX = (short) Math.abs(this.velocityX);
				timer--;
			}
			if (x + 1000 >= 12800)
			{
				this.velocityX = (short) -Math.abs(this.velocityX);
				timer--;
			}
		}

		// Score pickups show their amount for 10 updates; other kinds vanish at once.
		if (this.applyToPlayer())
		{
			if (this.kind == 3 || this.kind == 4)
			{
				this.state = 2;
				this.timer = 10;
			}
			else
				this.state = 0;

		}
		if (this.isOutsideEdges(edgeMask))
			this.state = 0;
	}

	/**
	 * Check if collides with player
	 * 
	 * @return true if player has been affected, otherwise false
	 */
	private boolean applyToPlayer()
	{
		if (Game.player.state == 0 || Game.player.state == 6)
			return false;

		if (super.collidesWith(Game.player))
		{
			switch (this.kind)
			{
			case 0:
				Game.player.hp += this.amount;
				if (Game.player.hp > 20)
					Game.player.hp = 20;
				Game.shownHp = 2 * Game.player.hp;
				break;
			case 1:
				// bomb
				if (Game.bombCount < 100)
					Game.bombCount += this.amount;
				break;
			case 2:
				// trap
				Game.player.hit();
				break;
			case 3:
			case 4:
				// score
				Game.score += this.amount;
				break;
			}
			return true;
		}
		return false;
	}
}
