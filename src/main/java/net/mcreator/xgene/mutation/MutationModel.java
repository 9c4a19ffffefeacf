/*
 * Names item model locations; each constant prefixes its file name with "item/", so BONE_CLAW maps
 * to item/bone_claw_knuckle and ADAMANTIUM_CLAW to item/adamantium_claws.
 */
package net.mcreator.xgene.mutation;

public enum MutationModel {
	BONE_CLAW_LEFT("bone_claw_left"), BONE_CLAW_MIDDLE("bone_claw_middle"), BONE_CLAW_RIGHT("bone_claw_right"),
	ICE_SHARD("ice_shard"), ICE_SHARD_LARGE("ice_shard_large"), ICE_SHARD_CLUSTER("ice_shard_cluster"),
	METAL_ROD("metal_rod"), METAL_RUBBLE("metal_rubble"),
	BONE_CLAW("bone_claw_knuckle"), OPTIC_BEAM("opticbeam"), LIGHTNING_ROD_1("lightning_rod_1"),
	LIGHTNING_ROD_2("lightning_rod_2"), LIGHTNING_ROD_3("lightning_rod_3"), LIGHTNING_ROD_4("lightning_rod_4"),
	LIGHTNING_ROD_5("lightning_rod_5"), ADAMANTIUM_CLAW("adamantium_claws");
	public final String path;

	MutationModel(String file) {
		this.path = "item/" + file;
	}
}
