// Stand-in for Minecraft 1.21.1: net.minecraft.client.model.ArmorStandArmorModel. Holds only the members this mod calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.decoration.ArmorStand;

public class ArmorStandArmorModel extends HumanoidModel<ArmorStand> {
	public ArmorStandArmorModel(ModelPart root) {
		super(root);
	}
}
