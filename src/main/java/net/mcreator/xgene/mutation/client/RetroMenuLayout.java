/*
 * Maps between machine-art pixels and screen pixels so rendering and hit-testing share the same
 * boxes. fit picks a view: when the GUI area is at least 1000×650 the whole machine art is shown,
 * otherwise only WINDOW is scaled to fill the screen, minus a 6-pixel margin per side, and the
 * other boxes keep their machine coordinates.
 */
package net.mcreator.xgene.mutation.client;

/** One layout for rendering and input, in texture pixels of the machine art. */
public final class RetroMenuLayout {
	public static final int MACHINE_WIDTH = 704;
	public static final int MACHINE_HEIGHT = 448;
	public static final Box WINDOW = new Box(96, 36, 512, 284);
	public static final Box LIST = new Box(106, 91, 118, 132);
	public static final Box PANEL = new Box(238, 151, 360, 124);
	public static final Box ACTIONS = new Box(238, 283, 360, 17);
	public static final Box ENERGY = new Box(106, 267, 118, 9);
	public static final Box STATUS = new Box(100, 304, 504, 12);
	public static final int GENE_ROWS = 7;
	public static final int GENE_ROW_HEIGHT = 18;
	public static final int ABILITY_ROWS = 3;

	private RetroMenuLayout() {
	}

	public record Box(int x, int y, int width, int height) {
		public int right() {
			return x + width;
		}

		public int bottom() {
			return y + height;
		}

		/**
		 * Half-open on the right and bottom edges, so boxes that touch do not both claim the
		 * shared edge.
		 */
		public boolean contains(double mouseX, double mouseY) {
			return mouseX >= x && mouseY >= y && mouseX < right() && mouseY < bottom();
		}
	}

	public record View(double scale, double left, double top, boolean hardware) {
		/**
		 * localX and localY invert screenX and screenY, turning mouse positions into machine
		 * pixels for Box.contains.
		 */
		public double localX(double screenX) {
			return (screenX - left) / scale;
		}

		public double localY(double screenY) {
			return (screenY - top) / scale;
		}

		public double screenX(double machineX) {
			return left + machineX * scale;
		}

		public double screenY(double machineY) {
			return top + machineY * scale;
		}
	}

	public static View fit(int screenWidth, int screenHeight, int guiWidth, int guiHeight) {
		boolean hardware = guiWidth >= 1000 && guiHeight >= 650;
		int sourceWidth = hardware ? MACHINE_WIDTH : WINDOW.width();
		int sourceHeight = hardware ? MACHINE_HEIGHT : WINDOW.height();
		double scale = Math.min((double) Math.max(1, screenWidth - 12) / sourceWidth, (double) Math.max(1, screenHeight - 12) / sourceHeight);
		double left = (screenWidth - sourceWidth * scale) / 2;
		double top = (screenHeight - sourceHeight * scale) / 2;

		if (!hardware) {
			// Shifting by WINDOW's origin puts WINDOW, not the art's corner, at the centred spot;
			// a 524×296 screen gives scale 1 and left (524 − 512) / 2 − 96 = −90.
			left -= WINDOW.x() * scale;
			top -= WINDOW.y() * scale;
		}

		return new View(scale, left, top, hardware);
	}
}
