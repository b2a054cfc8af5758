/*
 * Draws the in-game overlay for each frame. It shows a row of hearts for the player's health, then
 * either a coin counter or the boss's hearts, then a remaining-lives line, and on Android the
 * touch-button icons. Positions are computed with the origin at the screen center, so the left
 * edge is minus half the width and the top is plus half the height. reload recreates the font and
 * its measured layout, and the constructor calls it.
 */
package hud;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

import entities.enemies.rico.Boss;

import player.Player;

import utils.DrawUtils;
import utils.FontLoader;
import utils.SB;
import utils.TextureLoader;

public class HUD {

	public HUD(float buttonSize, Player p, int livesLeft, Boss boss) {
		this.p = p;
		this.livesLeft = livesLeft;
		this.buttonSize = buttonSize;
		this.boss = boss;
		reload();
	}

	private final TextureRegion coinIcon = new TextureRegion(TextureLoader.loadPacked("entities", "coin"), 0, 0, 8, 8);

	private BitmapFont f = FontLoader.load("04b03.ttf", 24);
	/**
	 * A measured text layout whose height sets the gap between the heart row and the row below it.
	 */
	private GlyphLayout tb = new GlyphLayout(f, "Gy");
	private final TextureRegion heart = TextureLoader.loadPacked("hud", "heart");
	private final TextureRegion pause = new TextureRegion(TextureLoader.loadPacked("hud", "pause"), 0, 0, 8, 8);


	private final float buttonSize;
	private final TextureRegion left = new TextureRegion(TextureLoader.loadPacked("hud", "controls"), 0, 0, 8, 8);
	private final TextureRegion right = new TextureRegion(TextureLoader.loadPacked("hud", "controls"), 8, 0, 8, 8);
	private final TextureRegion jump = new TextureRegion(TextureLoader.loadPacked("hud", "controls"), 24, 0, 8, 8);
	private final TextureRegion shoot = new TextureRegion(TextureLoader.loadPacked("hud", "controls"), 16, 0, 8, 8);
	private final TextureRegion shootInactive = new TextureRegion(TextureLoader.loadPacked("hud", "controls"), 16, 8, 8, 8);


	private final Player p;
	private final Boss boss;
	private final TextureRegion bossHeart = TextureLoader.loadPacked("hud", "bossHeart");



	private final int livesLeft;

	public void draw(SpriteBatch sb) {

		// getWidth and getHeight return ints, so the halves use integer division: a width of 801
		// gives l = -400 and r = 400.
		float l = -Gdx.graphics.getWidth()/2;
		float r = Gdx.graphics.getWidth()/2;
		float t = Gdx.graphics.getHeight()/2;
		float b = -Gdx.graphics.getHeight()/2;

		int zoomfactor = 3;
		float y = 0;

		y = 30;
		int num = p.getHealth();
		for(int i = 0; i < num; i++) {
			// Hearts are placed 20 pixels apart, and each is drawn at three times its region size.
			DrawUtils.drawStretched(sb, heart, l + 13 + i*20, t-y, heart.getRegionWidth()*zoomfactor, heart.getRegionHeight()*zoomfactor);
		}

		y += tb.height+10;

		if(p.getNumAvailableCoins() > 0) {
			DrawUtils.drawText(sb, f, SB.i().add(p.getNumCollectedCoins()).add("/").add(p.getNumAvailableCoins()).get(), l+50, t-y+16, Align.left);
			DrawUtils.drawStretched(sb, coinIcon, l + 13, t-y, coinIcon.getRegionWidth()*zoomfactor, coinIcon.getRegionHeight()*zoomfactor);
		} else {
			if(boss != null && boss.isVisible()) {
				// Boss health is rounded up and clamped at zero: 2.3 shows 3 hearts, and a
				// negative value shows none.
				num = (int)Math.max(0, Math.ceil(boss.getHealth()));
				for(int i = 0; i < num; i++) {
					DrawUtils.drawStretched(sb, bossHeart, l + 13 + i*20, t-y, bossHeart.getRegionWidth()*zoomfactor, bossHeart.getRegionHeight()*zoomfactor);
				}
			}
		}

		y += 10;

		// A value of -1 hides the lives line; any count of 1 or less uses the singular word.
		if(livesLeft != -1) {
			if(livesLeft > 1) {
				DrawUtils.drawText(sb, f, SB.i().add(livesLeft).add(" lives").get(), l+17, t-y, Align.left);
			} else {
				DrawUtils.drawText(sb, f, SB.i().add(livesLeft).add(" life").get(), l+17, t-y, Align.left);
			}
		}

		if(Gdx.app.getType() == Application.ApplicationType.Android) {
			// The icon scale is floor(buttonSize/16) clamped to 1..4. A buttonSize of 40 gives 2,
			// and 100 gives 6, which is clamped to 4.
			int bScale = Math.max(1, Math.min(4, (int)Math.floor((buttonSize/8)/2)));

			float bOffset = -bScale*8/2;
			float bw = 8f;
			// Left and right sit centered on the first and second button-width slots from the left
			// edge, and jump and shoot on the first and second from the right. Each is shifted by
			// half the icon size (bOffset = -4*bScale).
			DrawUtils.drawStretched(sb, left, l + buttonSize / 2 + bOffset, (b + bScale*8/2), bw*bScale, bw*bScale);
			DrawUtils.drawStretched(sb, right, l + buttonSize / 2 * 3 + bOffset, (b + bScale*8/2), bw*bScale, bw*bScale);
			DrawUtils.drawStretched(sb, jump, r - buttonSize / 2 + bOffset, (b + bScale*8/2), bw*bScale, bw*bScale);
			if(p.canShoot()) {
				DrawUtils.drawStretched(sb, shoot, r - buttonSize / 2 * 3 + bOffset, (b + bScale*8/2), bw*bScale, bw*bScale);
			} else {
				DrawUtils.drawStretched(sb, shootInactive, r - buttonSize / 2 * 3 + bOffset, (b + bScale*8/2), bw*bScale, bw*bScale);
			}

			// The pause icon sits 12*bScale pixels in from the top-right corner.
			DrawUtils.drawStretched(sb, pause, r+bOffset*3, t+bOffset*3, bw*bScale, bw*bScale);
		}

	}


	public void unload() {
	}

	public void reload() {
		f = FontLoader.load("04b03.ttf", 24);
		tb = new GlyphLayout(f, "Gy");
	}

}
