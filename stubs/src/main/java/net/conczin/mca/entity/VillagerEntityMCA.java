// Stand-in for MCA's VillagerEntityMCA: brain memories, relationships, age state, parents and scale (no parents are set; scale stays 1).
package net.conczin.mca.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.conczin.mca.entity.ai.BreedableRelationship;
import net.conczin.mca.entity.ai.brain.VillagerBrain;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueOutput;

public class VillagerEntityMCA extends Villager {
    private final VillagerBrain<VillagerEntityMCA> brain = new VillagerBrain<>(this);
    private final BreedableRelationship relationships = new BreedableRelationship(this);
    private AgeState ageState = AgeState.ADULT;
    private Gender gender = Gender.UNASSIGNED;
    @Nullable
    private UUID father, mother;
    private float horizontalScale = 1.0F, verticalScale = 1.0F;

    public VillagerEntityMCA(Level level) {
        super(level);
    }

    public VillagerBrain<?> getVillagerBrain() {
        return brain;
    }

    public BreedableRelationship getRelationships() {
        return relationships;
    }

    public AgeState getAgeState() {
        return ageState;
    }

    /** Any stage but ADULT also makes the villager a vanilla baby. */
    public void setAgeState(AgeState state) {
        ageState = state;
        setBaby(state != AgeState.ADULT);
    }

    public float getRawHorizontalScaleFactor() {
        return horizontalScale;
    }

    public float getRawVerticalScaleFactor() {
        return verticalScale;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only these fields are written here; MCA's villager also saves more, such as its genes.
        output.putString("ageState", ageState.name());
        output.putString("gender", gender.name());
        if (father != null) output.putString("fatherUUID", father.toString());
        if (mother != null) output.putString("motherUUID", mother.toString());
    }
}
