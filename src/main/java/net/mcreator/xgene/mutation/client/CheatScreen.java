/*
 * Builds a two-tab editor that changes the local player's mutations and character stats by sending
 * "xgene …" chat commands. Widget states are recomputed from MutationClient.data() and
 * CharacterClient.data() on every tick and frame. Switching tabs rebuilds every widget, and init
 * creates only the active tab's controls, so fields from the other tab stay stale and are never
 * touched. The screen stays open only while allowed() finds the xgene grant command. When that
 * check fails, it returns to the parent screen.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.brigadier.tree.CommandNode;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.mcreator.xgene.mutation.CharacterData;
import net.mcreator.xgene.mutation.EnergyColour;
import net.mcreator.xgene.mutation.Mutation;
import net.mcreator.xgene.mutation.MutationClassification;
import net.mcreator.xgene.mutation.MutationData;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

final class CheatScreen extends XGeneScreen {
	private static final int HEIGHT = 228, GENE_ROWS = 6;
	/**
	 * Sorts by title once, so the list order and page contents are the same on every open.
	 */
	private static final List<Mutation> GENES = Arrays.stream(Mutation.values()).sorted(Comparator.comparing(m -> m.title)).toList();
	/**
	 * Index 0 is the character level and the last index is current energy. The indices between map
	 * to CharacterData.Stat.values()[index - 1].
	 */
	private static final String[] STAT_LABELS = {"Character level", "Health", "Strength", "Speed", "Toughness", "Stamina", "Energy", "Current energy"};
	private final Screen parent;
	private final RetroGui.Control[] rows = new RetroGui.Control[GENE_ROWS];
	/**
	 * confirmRemoval turns the first Remove click into a prompt. Selecting another mutation or
	 * changing tabs resets it.
	 */
	private boolean characterTab, confirmRemoval;
	private int page, statIndex;
	private Mutation picked = GENES.get(0);
	/**
	 * A null value means no pending choice, and the label shows the current classification from
	 * the data.
	 */
	private MutationClassification pickedClass;
	private RetroGui.Control grant, remove, classification, applyClass, applyLevel, switchStat, applyStat, applyColour, genesTab, statsTab;
	private EditBox mastery, stat, colour;
	private int x, y, panelWidth, detailX, detailWidth;

	CheatScreen(Screen parent) { super(Component.translatable("screen.xgene.cheats")); this.parent = parent; }

	/**
	 * Uses the client's command tree from the server. The screen counts as permitted only when an
	 * "xgene" node with a "grant" child is present, and never without a connection or a player.
	 */
	static boolean allowed() {
		ClientPacketListener connection = Minecraft.getInstance().getConnection();
		if (connection == null || Minecraft.getInstance().player == null) return false;
		CommandNode<?> root = connection.getCommands().getRoot().getChild("xgene");
		return root != null && root.getChild("grant") != null;
	}

	@Override protected void init() {
		// Caps the panel at 330 px but keeps 6 px margins on narrow windows.
		panelWidth = Math.min(330, width - 12);
		x = (width - panelWidth) / 2;
		y = (height - HEIGHT) / 2;
		detailX = x + 127;
		detailWidth = panelWidth - 137;
		genesTab = button(x + 9, y + 24, 90, "Mutations", () -> chooseTab(false));
		statsTab = button(x + 103, y + 24, 90, "Character", () -> chooseTab(true));
		button(x + panelWidth - 63, y + 24, 54, "Back", this::onClose);
		// Only the current tab's widgets are built. This is why refresh returns early on the
		// character tab instead of touching the mutation widgets.
		if (characterTab) initCharacter();
		else initMutations();
		refresh();
	}

	private void chooseTab(boolean selectedCharacter) {
		if (characterTab == selectedCharacter) return;
		characterTab = selectedCharacter;
		confirmRemoval = false;
		// rebuildWidgets clears the widgets and runs init again, which builds the new tab's
		// controls. Clicking the tab that is already selected does nothing.
		rebuildWidgets();
	}

	private void initMutations() {
		for (int i = 0; i < rows.length; i++) {
			final int row = i;
			// Maps a row to a gene through the page. For example, page 1, row 2 selects
			// GENES.get(8). Rows past the end are hidden by refresh, so they cannot be clicked.
			rows[i] = button(x + 10, y + 66 + i * 18, 106, "", () -> select(GENES.get(page * GENE_ROWS + row)));
			rows[i].list = true;
		}
		button(x + 10, y + 177, 24, "<", () -> page = Math.max(0, page - 1));
		// (size - 1) / GENE_ROWS is the last page index. With 13 genes it is 12 / 6 = 2, so paging
		// stops at the third page.
		button(x + 92, y + 177, 24, ">", () -> page = Math.min((GENES.size() - 1) / GENE_ROWS, page + 1));
		int half = (detailWidth - 4) / 2;
		grant = button(detailX, y + 91, half, "Grant", () -> send("grant @s " + picked.id));
		// The first click only arms confirmation. The second click sends the command and disarms
		// it, because the flag toggles after the send check.
		remove = button(detailX + half + 4, y + 91, half, "Remove", () -> {
			if (confirmRemoval) send("remove @s " + picked.id);
			confirmRemoval = !confirmRemoval;
		});
		classification = button(detailX, y + 129, detailWidth - 63, "", () -> {
			MutationClassification[] all = MutationClassification.values();
			// Cycles from the pending choice, or from the current classification if there is none,
			// to the next constant. The last constant wraps back to the first.
			MutationClassification base = pickedClass == null ? MutationClient.data().classification(picked) : pickedClass;
			pickedClass = all[(base.ordinal() + 1) % all.length];
		});
		applyClass = button(detailX + detailWidth - 59, y + 129, 59, "Set", () -> {
			if (pickedClass != null) send("classification set @s " + picked.id + " " + pickedClass.id);
			pickedClass = null;
		});
		mastery = field(detailX, y + 167, detailWidth - 63, "Mutation level", 4);
		applyLevel = button(detailX + detailWidth - 59, y + 167, 59, "Set", () -> {
			// Input that cannot be parsed comes back as -1 and fails the range check, so nothing
			// is sent.
			int level = number(mastery);
			if (level >= 1 && level <= MutationClient.data().maxLevel(picked)) send("level @s " + picked.id + " " + level);
		});
		// Fills in at least 1, so an unowned mutation shows level 1 instead of 0.
		mastery.setValue(Integer.toString(Math.max(1, MutationClient.data().level(picked))));
	}

	private void initCharacter() {
		int buttonWidth = panelWidth - 20;
		switchStat = button(x + 10, y + 68, buttonWidth, "", () -> {
			// Wraps through all eight labels and reloads the field with the new stat's current
			// value.
			statIndex = (statIndex + 1) % STAT_LABELS.length;
			updateStatValue();
		});
		stat = field(x + 10, y + 114, buttonWidth - 69, "New value", 10);
		applyStat = button(x + panelWidth - 75, y + 114, 65, "Set", () -> {
			int value = number(stat);
			if (!validStat(value)) return;
			// The same index mapping is used in currentStat and statLimit, so the value sent
			// matches the value shown and checked.
			if (statIndex == 0) send("level set @s " + value);
			else if (statIndex == STAT_LABELS.length - 1) send("energy @s " + value);
			else send("stats set @s " + CharacterData.Stat.values()[statIndex - 1].id() + " " + value);
		});
		colour = field(x + 10, y + 165, buttonWidth - 103, "Energy color", 7);
		colour.setValue(MutationClient.data().energycolour());
		applyColour = button(x + panelWidth - 75, y + 165, 65, "Set", () -> {
			String hex = colorInput();
			// colorInput adds the "#" and uppercases the text before the check, so "9d51ff" is
			// sent as "#9D51FF".
			if (EnergyColour.valid(hex)) send("energycolour set @s " + hex);
		});
		int preset = (buttonWidth - 8) / 3;
		// Presets only fill the field; Set still has to be pressed to send the colour.
		button(x + 10, y + 185, preset, "Purple", () -> colour.setValue("#9D51FF"));
		button(x + 14 + preset, y + 185, preset, "Green", () -> colour.setValue("#32E769"));
		button(x + 18 + preset * 2, y + 185, preset, "Blue", () -> colour.setValue("#49C9FF"));
		updateStatValue();
	}

	private void select(Mutation mutation) {
		picked = mutation;
		pickedClass = null;
		confirmRemoval = false;
		mastery.setValue(Integer.toString(Math.max(1, MutationClient.data().level(picked))));
	}

	private void updateStatValue() { stat.setValue(Integer.toString(currentStat())); }
	private int currentStat() {
		CompoundTag data = CharacterClient.data();
		// The level reads as at least 1, like the character screen; current energy comes from
		// MutationData instead of the character tag.
		if (statIndex == 0) return Math.max(1, data.getInt("level"));
		if (statIndex == STAT_LABELS.length - 1) return MutationClient.data().energy();
		return data.getInt("rank_" + CharacterData.Stat.values()[statIndex - 1].id());
	}

	private int statLimit() {
		if (statIndex == 0) return CharacterClient.data().getInt("globalCap");
		if (statIndex == STAT_LABELS.length - 1) return MutationClient.data().maxEnergy();
		return CharacterClient.data().getInt("cap_" + CharacterData.Stat.values()[statIndex - 1].id());
	}

	/**
	 * Level needs at least 1 and other stats at least 0, with the upper bound from statLimit. The
	 * -1 returned by number therefore always fails.
	 */
	private boolean validStat(int value) { return value >= (statIndex == 0 ? 1 : 0) && value <= statLimit(); }
	/**
	 * Empty text, or a ten-digit value above the int range, throws and returns -1.
	 */
	private static int number(EditBox field) { try { return Integer.parseInt(field.getValue()); } catch (NumberFormatException ignored) { return -1; } }
	/**
	 * The "#" is added only when missing, so "#abc123" and "abc123" both become "#ABC123".
	 */
	private String colorInput() { String text = colour.getValue(); return (text.startsWith("#") ? text : "#" + text).toUpperCase(Locale.ROOT); }

	private void refresh() {
		MutationData data = MutationClient.data();
		genesTab.selected = !characterTab;
		statsTab.selected = characterTab;
		if (characterTab) {
			switchStat.setMessage(Component.literal(STAT_LABELS[statIndex] + "   <click to change>"));
			applyStat.active = validStat(number(stat));
			applyColour.active = EnergyColour.valid(colorInput());
			// Stops here because the mutation widgets were not built for this tab.
			return;
		}

		for (int row = 0; row < rows.length; row++) {
			int index = page * GENE_ROWS + row;
			// Hides rows past the end of the list on the last page.
			rows[row].visible = index < GENES.size();
			if (!rows[row].visible) continue;
			Mutation mutation = GENES.get(index);
			rows[row].setMessage(Component.literal(mutation.title));
			rows[row].trailing = data.owns(mutation) ? Integer.toString(data.level(mutation)) : "";
			rows[row].selected = mutation == picked;
		}
		boolean owned = data.owns(picked);
		grant.active = !owned;
		remove.active = owned;
		remove.setMessage(Component.literal(confirmRemoval && owned ? "Confirm" : "Remove"));
		// Losing ownership disarms a pending removal, so a later click needs a fresh confirmation.
		if (!owned) confirmRemoval = false;
		classification.active = owned;
		classification.setMessage(Component.literal(owned ? (pickedClass == null ? data.classification(picked) : pickedClass).title : "-"));
		// Set is enabled only when a pending choice exists and differs from the current
		// classification.
		applyClass.active = owned && pickedClass != null && pickedClass != data.classification(picked);
		int level = number(mastery);
		applyLevel.active = owned && level >= 1 && level <= data.maxLevel(picked);
	}

	/**
	 * Checks permission again at send time and adds the "xgene " root to every command.
	 */
	private void send(String command) { if (allowed()) minecraft.getConnection().sendCommand("xgene " + command); }
	private RetroGui.Control button(int x, int y, int width, String label, Runnable action) { return addRenderableWidget(new RetroGui.Control(x, y, width, 16, label, button -> action.run())); }
	private EditBox field(int x, int y, int width, String label, int maxLength) {
		EditBox box = new EditBox(font, x, y, width, 16, Component.literal(label));
		box.setMaxLength(maxLength);
		// The filter is chosen by length: only the colour field uses 7 and accepts an optional "#"
		// plus up to six hex digits. Other fields accept only digits.
		box.setFilter(maxLength == 7 ? value -> value.matches("#?[0-9a-fA-F]{0,6}") : value -> value.matches("[0-9]*"));
		return addRenderableWidget(box);
	}

	@Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// Returns to the parent screen before drawing if permission is gone.
		if (!allowed()) { onClose(); return; }
		refresh();
		renderTransparentBackground(graphics);
		RetroGui.frame(graphics, RetroGui.BASE, x, y, panelWidth, HEIGHT, 15, 3);
		graphics.fill(x + 3, y + 3, x + panelWidth - 3, y + 20, RetroGui.BLUE);
		graphics.drawString(font, title, x + 8, y + 7, RetroGui.WHITE, false);
		graphics.drawString(font, "Editing " + minecraft.player.getName().getString(), x + 10, y + 207, RetroGui.MUTED, false);

		if (characterTab) {
			graphics.drawString(font, "Choose a stat or level", x + 10, y + 55, RetroGui.INK, false);
			graphics.drawString(font, "Current " + currentStat() + " / " + statLimit(), x + 10, y + 99, RetroGui.MUTED, false);
			graphics.drawString(font, "Energy color", x + 10, y + 151, RetroGui.INK, false);
			// Previews the typed colour when it is valid, otherwise the player's current energy
			// colour; the alpha bits are forced to full.
			int rgb = EnergyColour.valid(colorInput()) ? EnergyColour.rgb(colorInput()) : MutationClient.data().energyRgb();
			int swatchX = x + panelWidth - 103;
			RetroGui.frame(graphics, RetroGui.INSET, swatchX, y + 165, 24, 16, 16, 2);
			graphics.fill(swatchX + 2, y + 167, swatchX + 22, y + 179, 0xFF000000 | rgb);
		} else {
			MutationData data = MutationClient.data();
			graphics.drawString(font, "All mutations", x + 10, y + 54, RetroGui.INK, false);
			RetroGui.frame(graphics, RetroGui.INSET, x + 8, y + 64, 110, 110, 16, 2);
			// Shows 1-based page numbers. Thirteen genes on page index 0 show "1 / 3".
			graphics.drawCenteredString(font, (page + 1) + " / " + ((GENES.size() - 1) / GENE_ROWS + 1), x + 63, y + 181, RetroGui.INK);
			graphics.drawString(font, font.plainSubstrByWidth(picked.title, detailWidth), detailX, y + 57, RetroGui.INK, false);
			graphics.drawString(font, data.owns(picked) ? "Owned" : "Available to grant", detailX, y + 74, RetroGui.MUTED, false);
			graphics.drawString(font, "Classification", detailX, y + 116, RetroGui.INK, false);
			String detail = data.owns(picked) ? "Level " + data.level(picked) + " / " + data.maxLevel(picked) : "Mutation level";
			graphics.drawString(font, detail, detailX, y + 154, RetroGui.INK, false);
		}
		super.render(graphics, mouseX, mouseY, partialTick);
	}

	/**
	 * Runs the same permission check as render, so the screen closes even on ticks with no frame
	 * drawn.
	 */
	@Override public void tick() { if (!allowed()) onClose(); else refresh(); }
	@Override public void onClose() { minecraft.setScreen(parent); }
	@Override public boolean isPauseScreen() { return false; }
}
