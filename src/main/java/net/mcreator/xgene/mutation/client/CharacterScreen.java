/*
 * Draws the character menu in two tabs, attribute progression and combat training, reading every
 * figure from the CompoundTag returned by CharacterClient.data() on each frame. Each control sends
 * its request through CharacterNetwork.send, and the next frame shows whatever data comes back.
 * All widgets are placed in fixed layout coordinates around RetroMenuLayout.WINDOW. render scales
 * them through the pose stack, and the mouse handlers map the cursor back into the same space. In
 * study mode the screen opens on the training tab, and leaving it sends "cancelStudy".
 */
package net.mcreator.xgene.mutation.client;

import java.util.List;
import java.util.Locale;

import net.mcreator.xgene.mutation.CharacterNetwork;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

final class CharacterScreen extends XGeneScreen {
	private final boolean study;
	/**
	 * Selects the tab. It starts equal to study, so a study screen opens on the training tab.
	 */
	private boolean training;
	/**
	 * Holds the scale and offset from RetroMenuLayout.fit. render, mouseClicked and mouseReleased
	 * all need it, so init must set it first.
	 */
	private RetroMenuLayout.View view;
	/**
	 * Holds one "+" button per attribute row. Its index matches ids and the index sent with
	 * "invest".
	 */
	private final RetroGui.Control[] upgrades = new RetroGui.Control[6];
	private final RetroGui.Control[] studies = new RetroGui.Control[3];
	/**
	 * The order must match names and totals in drawAttributes. Row i reads "rank_" + ids[i] and
	 * "cap_" + ids[i].
	 */
	private final String[] ids = {"health", "strength", "speed", "toughness", "stamina", "energy"};

	CharacterScreen(boolean study) { super(Component.literal(study ? "Choose a Combat Discipline to Study" : "X-Gene - Character")); this.study = study; this.training = study; }

	private RetroGui.Control button(int x, int y, int width, int height, String label, Button.OnPress press) { return addRenderableWidget(new RetroGui.Control(x, y, width, height, label, press)); }

	@Override protected void init() {
		view = RetroMenuLayout.fit(width, height, minecraft.getWindow().getWidth(), minecraft.getWindow().getHeight());
		int x = RetroMenuLayout.WINDOW.x(), y = RetroMenuLayout.WINDOW.y();
		// These positions are layout coordinates, not screen pixels; render scales them by
		// view.scale().
		button(x + 490, y + 4, 16, 14, "x", b -> onClose());
		button(x + 10, y + 23, 85, 16, "Character", b -> training = false);
		button(x + 98, y + 23, 105, 16, "Combat Training", b -> training = true);
		// Switching to MutationScreen goes straight through setScreen, so in study mode this
		// button sends "cancelStudy" itself.
		button(x + 206, y + 23, 85, 16, "Mutations", b -> { if (study) CharacterNetwork.send("cancelStudy", 0, 0L); minecraft.setScreen(new MutationScreen()); });
		for (int row = 0; row < 6; row++) {
			final int selected = row;
			// Copies the loop variable into an effectively final local so each lambda sends its
			// own row index, for example 2 for "speed".
			upgrades[row] = button(x + 437, y + 77 + row * 25, 57, 19, "+", b -> CharacterNetwork.send("invest", selected, 0L));
		}
		for (int disc = 0; disc < 3; disc++) {
			final int discipline = disc;
			// Sends the discipline index. It must line up with the skill name array in render and
			// the skills array in drawTraining.
			studies[disc] = button(x + 388, y + 83 + disc * 55, 105, 19, "Study (+1)", b -> CharacterNetwork.send("study", discipline, 0L));
		}
		button(x + 415, y + 246, 79, 17, study ? "Cancel" : "Close", b -> onClose());
	}

	@Override public void render(GuiGraphics graphics, int px, int py, float partialTick) {
		renderTransparentBackground(graphics);
		CompoundTag data = CharacterClient.data();
		int x = RetroMenuLayout.WINDOW.x(), y = RetroMenuLayout.WINDOW.y();
		graphics.pose().pushPose();
		// Translate then scale, so every draw call below uses layout coordinates; popPose at the
		// end undoes both.
		graphics.pose().translate(view.left(), view.top(), 0);
		graphics.pose().scale((float)view.scale(), (float)view.scale(), 1);
		// Stretches the whole 352×224 texture to 704×448 in layout space, which doubles it.
		if (view.hardware()) graphics.blit(RetroGui.COMPUTER, 0, 0, RetroMenuLayout.MACHINE_WIDTH, RetroMenuLayout.MACHINE_HEIGHT, 0.0F, 0.0F, 352, 224, 352, 224);
		RetroGui.frame(graphics, RetroGui.BASE, x, y, 512, 284, 15, 3);
		graphics.fill(x + 3, y + 3, x + 509, y + 20, RetroGui.BLUE);
		text(graphics, study ? "Choose a Combat Discipline to Study" : "[X] Character - Progression & Training", x + 8, y + 7, RetroGui.WHITE);

		// Visibility is reset on every frame instead of on tab clicks. Attribute buttons hide on
		// the training tab, and study buttons show only on the training tab of a study screen.
		for (var upgrade : upgrades) upgrade.visible = !training;
		for (int index = 0; index < studies.length; index++) {
			studies[index].visible = training && study;
			String skill = new String[]{"hand_to_hand", "swordsmanship", "archery"}[index];
			// A skill with no stored cap reads 0 < 0, so its button turns inactive and shows
			// "MAX".
			studies[index].active = data.getInt("skill_" + skill) < data.getInt("skillcap_" + skill);
			studies[index].setMessage(Component.literal(studies[index].active ? "Study (+1)" : "MAX"));
		}

		if (training) drawTraining(graphics, data, x, y);
		else drawAttributes(graphics, data, x, y);

		RetroGui.frame(graphics, RetroGui.INSET, RetroMenuLayout.STATUS.x(), RetroMenuLayout.STATUS.y(), RetroMenuLayout.STATUS.width(), RetroMenuLayout.STATUS.height(), 16, 2);
		text(graphics, study ? "One manual is consumed only after a successful selection." : "Global levels, combat training, and mutations progress independently.", x + 8, y + 270, RetroGui.MUTED);
		// Widgets sit in layout space, so the mouse position is converted with the view before
		// hover checks.
		super.render(graphics, (int)view.localX(px), (int)view.localY(py), partialTick);
		graphics.pose().popPose();
	}

	private void drawAttributes(GuiGraphics graphics, CompoundTag data, int x, int y) {
		// Shows at least level 1 even when "level" is missing or 0.
		text(graphics, "Level " + Math.max(1, data.getInt("level")) + " / " + data.getInt("globalCap"), x + 14, y + 45, RetroGui.INK);
		right(graphics, data.getLong("xp") + " / " + data.getLong("requiredXp") + " EXP", x + 495, y + 45, RetroGui.MUTED);
		// Guards against dividing by zero when requiredXp is 0. For example, xp 50 of 200 fills a
		// quarter of the meter.
		RetroGui.meter(graphics, new RetroMenuLayout.Box(x + 13, y + 57, 482, 8), data.getLong("requiredXp") == 0 ? 0 : (float)data.getLong("xp") / (float)data.getLong("requiredXp"));
		text(graphics, "Attribute", x + 14, y + 68, RetroGui.MUTED);
		text(graphics, "Saved rank / Cap", x + 140, y + 68, RetroGui.MUTED);
		text(graphics, "Actual total", x + 270, y + 68, RetroGui.MUTED);
		String[] names = {"Health", "Strength", "Speed", "Toughness", "Stamina (dodges)", "Energy (powers)"};
		String[] totals = {fmt(data.getDouble("health")) + " / " + fmt(data.getDouble("maxHealth")) + " HP", fmt(data.getDouble("strength")) + " melee damage", fmt(data.getDouble("speed")) + " movement", fmt(data.getDouble("armor")) + " armor / " + fmt(data.getDouble("toughness")) + " tough.", fmt(data.getDouble("stamina")) + " / " + fmt(data.getDouble("maxStamina")), data.getInt("energy") + " / " + data.getInt("maxEnergy")};
		for (int stat = 0; stat < 6; stat++) {
			int rank = data.getInt("rank_" + ids[stat]), cap = data.getInt("cap_" + ids[stat]);
			text(graphics, names[stat], x + 14, y + 83 + stat * 25, RetroGui.INK);
			text(graphics, rank + " / " + cap, x + 140, y + 83 + stat * 25, RetroGui.MUTED);
			// Wraps each total to 160 px and draws at most two lines; anything longer is dropped.
			List<FormattedCharSequence> lines = font.split(Component.literal(totals[stat]), 160);
			for (int line = 0; line < Math.min(2, lines.size()); line++) graphics.drawString(font, lines.get(line), x + 270, y + 83 + stat * 25 + line * 10, RetroGui.INK, false);
			// Active only when points remain and rank is below cap. The button label switches to
			// "MAX" once rank reaches cap, even if points remain.
			upgrades[stat].active = data.getInt("points") > 0 && rank < cap;
			upgrades[stat].setMessage(Component.literal(rank >= cap ? "MAX" : "+"));
		}
		text(graphics, "Available attribute points: " + data.getInt("points"), x + 14, y + 239, RetroGui.INK);
		text(graphics, "Capacity upgrades do not refill current health.", x + 14, y + 253, RetroGui.MUTED);
	}

	private void drawTraining(GuiGraphics graphics, CompoundTag data, int x, int y) {
		text(graphics, "Independent combat disciplines", x + 14, y + 48, RetroGui.INK);
		String[] skills = {"hand_to_hand", "swordsmanship", "archery"};
		String[] names = {"Hand-to-Hand Combat", "Swordsmanship", "Archery"};
		String[] descriptions = {"Unarmed damage, critical strikes, attack recovery and dodging.", "Sword damage, attack speed, defense and timed clashes.", "Projectile accuracy, velocity, full-charge criticals and gentle aim correction."};
		for (int index = 0; index < 3; index++) {
			// Rows are 55 px apart, the same spacing as the study buttons created in init.
			int base = y + 77 + index * 55;
			text(graphics, names[index], x + 14, base, RetroGui.INK);
			text(graphics, "Level " + data.getInt("skill_" + skills[index]) + " / " + data.getInt("skillcap_" + skills[index]), x + 240, base, RetroGui.MUTED);
			List<FormattedCharSequence> lines = font.split(Component.literal(descriptions[index]), 350);
			for (int line = 0; line < Math.min(2, lines.size()); line++) graphics.drawString(font, lines.get(line), x + 14, base + 16 + line * 10, RetroGui.MUTED, false);
		}
		text(graphics, study ? "Choose one discipline to gain exactly one level." : "Use a rare Combat Training Manual to study a discipline.", x + 14, y + 239, RetroGui.MUTED);
	}

	/**
	 * Locale.ROOT keeps a dot as the decimal mark in every locale; for example, 20 becomes
	 * "20.00".
	 */
	private static String fmt(double value) { return String.format(Locale.ROOT, "%.2f", value); }
	private void text(GuiGraphics graphics, String string, int x, int y, int colour) { graphics.drawString(font, string, x, y, colour, false); }
	/**
	 * Right-aligns the text so that it ends at x.
	 */
	private void right(GuiGraphics graphics, String string, int x, int y, int colour) { graphics.drawString(font, string, x - font.width(string), y, colour, false); }

	/**
	 * Maps the click into layout coordinates so hit tests match the scaled buttons.
	 */
	@Override public boolean mouseClicked(double px, double py, int button) { return super.mouseClicked(view.localX(px), view.localY(py), button); }
	@Override public boolean mouseReleased(double px, double py, int button) { return super.mouseReleased(view.localX(px), view.localY(py), button); }
	/**
	 * Every exit from a study screen through onClose sends "cancelStudy" before the screen closes.
	 */
	@Override public void onClose() { if (study) CharacterNetwork.send("cancelStudy", 0, 0L); super.onClose(); }
	@Override public boolean isPauseScreen() { return false; }
}
