// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.Blocks. Holds only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The vanilla blocks the mod names, registered into BuiltInRegistries.BLOCK as the class loads. */
public class Blocks {
	public static final Block AIR = register("air", new AirBlock(Properties.of().air().noCollission().noLootTable().replaceable()));
	public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
	/**
	 * A plain block here, without the snowy property or random ticks of Minecraft's grass block.
	 */
	public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6F).sound(SoundType.GRASS)));
	public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F).sound(SoundType.GRAVEL)));
	public static final Block COARSE_DIRT = register("coarse_dirt", new Block(Properties.of().strength(0.5F).sound(SoundType.GRAVEL)));
	public static final Block PODZOL = register("podzol", new Block(Properties.of().strength(0.5F).sound(SoundType.GRAVEL)));
	public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().strength(2.0F, 6.0F).requiresCorrectToolForDrops()));
	public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1.0F, 3600000.0F).noLootTable()));
	public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().replaceable().noCollission().strength(100.0F).noLootTable().liquid()));
	public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().replaceable().noCollission().strength(100.0F).lightLevel(state -> 15).noLootTable().liquid()));
	/**
	 * A plain block, so it never falls; Minecraft's sand is a falling block, as are red sand and
	 * gravel.
	 */
	public static final Block SAND = register("sand", new Block(Properties.of().strength(0.5F).sound(SoundType.SAND)));
	public static final Block RED_SAND = register("red_sand", new Block(Properties.of().strength(0.5F).sound(SoundType.SAND)));
	public static final Block GRAVEL = register("gravel", new Block(Properties.of().strength(0.6F).sound(SoundType.GRAVEL)));
	/**
	 * No axis property here; Minecraft's log is a rotated pillar block with one.
	 */
	public static final Block OAK_LOG = register("oak_log", new Block(Properties.of().strength(2.0F).sound(SoundType.WOOD)));
	/**
	 * Minecraft's leaves carry distance, persistent and waterlogged properties and random ticks;
	 * this plain block has none.
	 */
	public static final Block OAK_LEAVES = register("oak_leaves", new Block(Properties.of().strength(0.2F).sound(SoundType.GRASS).noOcclusion()));
	/**
	 * Minecraft also marks glass as never suffocating, view-blocking, a redstone conductor or a
	 * spawn spot; not here.
	 */
	public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion()));
	public static final Block DISPENSER = register("dispenser", new DispenserBlock(Properties.of().requiresCorrectToolForDrops().strength(3.5F)));
	public static final Block SANDSTONE = register("sandstone", new Block(Properties.of().requiresCorrectToolForDrops().strength(0.8F)));
	public static final Block DIAMOND_ORE = register("diamond_ore", new Block(Properties.of().requiresCorrectToolForDrops().strength(3.0F, 3.0F)));
	public static final Block IRON_BLOCK = register("iron_block", new Block(Properties.of().requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL)));
	public static final Block OBSIDIAN = register("obsidian", new Block(Properties.of().requiresCorrectToolForDrops().strength(50.0F, 1200.0F)));
	public static final Block CHEST = register("chest", new ChestBlock(Properties.of().strength(2.5F).sound(SoundType.WOOD)));
	/**
	 * Only the 15-pixel shape is kept; Minecraft's farmland also has a moisture property and turns
	 * to dirt when trampled.
	 */
	public static final Block FARMLAND = register("farmland", new ShapedBlock(Properties.of().strength(0.6F).sound(SoundType.GRAVEL), Block.box(0, 0, 0, 16, 15, 16), true));
	public static final Block SNOW = register("snow", new ShapedBlock(Properties.of().replaceable().strength(0.1F).requiresCorrectToolForDrops().sound(SoundType.SNOW), Block.box(0, 0, 0, 16, 2, 16), false));
	/**
	 * No friction is set, so ice is not slippery here; Minecraft gives ice and packed ice 0.98 and
	 * blue ice 0.989.
	 */
	public static final Block ICE = register("ice", new Block(Properties.of().strength(0.5F).sound(SoundType.GLASS).noOcclusion()));
	public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of().requiresCorrectToolForDrops().strength(0.2F).sound(SoundType.SNOW)));
	/**
	 * Minecraft's cactus also has an age property and hurts entities that touch it; this one only
	 * keeps the two shapes.
	 */
	public static final Block CACTUS = register("cactus", new ShapedBlock(Properties.of().strength(0.4F).sound(SoundType.WOOL), Block.box(1, 0, 1, 15, 16, 15), Block.box(1, 0, 1, 15, 15, 15)));
	public static final Block CLAY = register("clay", new Block(Properties.of().strength(0.6F).sound(SoundType.GRAVEL)));
	public static final Block NETHERRACK = register("netherrack", new Block(Properties.of().requiresCorrectToolForDrops().strength(0.4F)));
	/**
	 * Always the X-axis shape; Minecraft's portal has an axis property and a matching Z-axis
	 * shape.
	 */
	public static final Block NETHER_PORTAL = register("nether_portal", new ShapedBlock(Properties.of().noCollission().strength(-1.0F).sound(SoundType.GLASS).lightLevel(state -> 11).noLootTable(), Block.box(0, 0, 6, 16, 16, 10), false));
	public static final Block REPEATER = register("repeater", new RepeaterBlock(Properties.of().instabreak().sound(SoundType.STONE)));
	public static final Block STONE_BRICKS = register("stone_bricks", new Block(Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F)));
	public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", new Block(Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F)));
	public static final Block GLASS_PANE = register("glass_pane", new ShapedBlock(Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion(), Block.box(7, 0, 7, 9, 16, 9), true));
	public static final Block VINE = register("vine", new ShapedBlock(Properties.of().replaceable().noCollission().strength(0.2F).sound(SoundType.GRASS), Block.box(0, 0, 15, 16, 16, 16), false));
	public static final Block GLOW_LICHEN = register("glow_lichen", new ShapedBlock(Properties.of().replaceable().noCollission().strength(0.2F).sound(SoundType.GRASS).lightLevel(state -> 7), Block.box(0, 0, 0, 16, 1, 16), false));
	public static final Block MYCELIUM = register("mycelium", new Block(Properties.of().strength(0.6F).sound(SoundType.GRASS)));
	public static final Block NETHER_BRICKS = register("nether_bricks", new Block(Properties.of().requiresCorrectToolForDrops().strength(2.0F, 6.0F)));
	public static final Block END_PORTAL = register("end_portal", new ShapedBlock(Properties.of().noCollission().lightLevel(state -> 15).strength(-1.0F, 3600000.0F).noLootTable(), Block.box(0, 6, 0, 16, 12, 16), false));
	public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(Properties.of().requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL)));
	public static final Block BARRIER = register("barrier", new Block(Properties.of().strength(-1.0F, 3600000.8F).noLootTable().noOcclusion()));
	public static final Block DIRT_PATH = register("dirt_path", new ShapedBlock(Properties.of().strength(0.65F).sound(SoundType.GRASS), Block.box(0, 0, 0, 16, 15, 16), true));
	public static final Block PACKED_ICE = register("packed_ice", new Block(Properties.of().strength(0.5F).sound(SoundType.GLASS)));
	public static final Block RED_SANDSTONE = register("red_sandstone", new Block(Properties.of().requiresCorrectToolForDrops().strength(0.8F)));
	public static final Block END_GATEWAY = register("end_gateway", new ShapedBlock(Properties.of().noCollission().lightLevel(state -> 15).strength(-1.0F, 3600000.0F).noLootTable(), Shapes.empty(), false));
	public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().requiresCorrectToolForDrops().lightLevel(state -> 3).strength(0.5F)));
	public static final Block BLUE_ICE = register("blue_ice", new Block(Properties.of().strength(2.8F).sound(SoundType.GLASS)));
	public static final Block BAMBOO_SAPLING = register("bamboo_sapling", new ShapedBlock(Properties.of().noCollission().strength(1.0F).sound(SoundType.BAMBOO_SAPLING), Block.box(4, 0, 4, 12, 12, 12), false));
	/**
	 * Minecraft also shifts bamboo by a random per-position offset; these shapes stay centred.
	 */
	public static final Block BAMBOO = register("bamboo", new ShapedBlock(Properties.of().strength(1.0F).sound(SoundType.BAMBOO).noOcclusion(), Block.box(5, 0, 5, 11, 16, 11), Block.box(6.5, 0, 6.5, 9.5, 16, 9.5)));
	public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", new Block(Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F)));
	public static final Block CRACKED_POLISHED_BLACKSTONE_BRICKS = register("cracked_polished_blackstone_bricks", new Block(Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F)));
	public static final Block CRACKED_NETHER_BRICKS = register("cracked_nether_bricks", new Block(Properties.of().requiresCorrectToolForDrops().strength(2.0F, 6.0F)));
	public static final Block DEEPSLATE = register("deepslate", new Block(Properties.of().requiresCorrectToolForDrops().strength(3.0F, 6.0F).sound(SoundType.DEEPSLATE)));
	public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(Properties.of().requiresCorrectToolForDrops().strength(3.5F, 6.0F).sound(SoundType.DEEPSLATE)));
	public static final Block DEEPSLATE_TILES = register("deepslate_tiles", new Block(Properties.of().requiresCorrectToolForDrops().strength(3.5F, 6.0F).sound(SoundType.DEEPSLATE)));
	public static final Block CRACKED_DEEPSLATE_TILES = register("cracked_deepslate_tiles", new Block(Properties.of().requiresCorrectToolForDrops().strength(3.5F, 6.0F).sound(SoundType.DEEPSLATE)));
	public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", new Block(Properties.of().requiresCorrectToolForDrops().strength(3.5F, 6.0F).sound(SoundType.DEEPSLATE)));
	public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", new Block(Properties.of().requiresCorrectToolForDrops().strength(3.5F, 6.0F).sound(SoundType.DEEPSLATE)));
	public static final Block TINTED_GLASS = register("tinted_glass", new Block(Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion()));
	public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(Properties.of().strength(0.5F).sound(SoundType.GRAVEL)));
	public static final Block MUD = register("mud", new ShapedBlock(Properties.of().strength(0.5F).sound(SoundType.GRAVEL), Block.box(0, 0, 0, 16, 16, 16), Block.box(0, 0, 0, 16, 14, 16)));

	private static Block register(String name, Block block) {
		return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("minecraft", name), block);
	}

	/** Stand-in for the vanilla blocks whose only difference here is their outline and collision shape. */
	private static final class ShapedBlock extends Block {
		private final VoxelShape shape;
		private final VoxelShape collision;

		ShapedBlock(Properties properties, VoxelShape shape, boolean collides) {this(properties, shape, collides ? shape : Shapes.empty());}
		ShapedBlock(Properties properties, VoxelShape shape, VoxelShape collision) {super(properties); this.shape = shape; this.collision = collision;}

		@Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {return shape;}
		@Override protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {return hasCollision ? collision : Shapes.empty();}
	}
}
