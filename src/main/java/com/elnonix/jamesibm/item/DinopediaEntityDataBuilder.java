/*
 * Builds the server-side Dinopedia readout for a creature from this mod: labelled header, biology,
 * territory and medical fields, disease lines, and a 128 by 128 colour-byte territory map.
 * isSupportedEntity is the gate to call first, since build casts straight to Mob. Biology facts
 * are revealed cumulatively by age stage, while territory fields and the drawn map appear only for
 * physically mature creatures with a species profile. The map is painted from the creature's
 * TerritoryRecord through MapLayout and kept in a static per-mob cache that is reused while the
 * record revision, the creature's chunk and its dimension stay the same.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.entity.PteranodonEntity;
import com.elnonix.jamesibm.entity.ai.DinosaurDecisionSystem;
import com.elnonix.jamesibm.entity.ai.DinosaurTerritoryBuilder;
import com.elnonix.jamesibm.entity.base.TorporVulnerable;
import com.elnonix.jamesibm.entity.system.DinosaurDiseaseSystem;
import com.elnonix.jamesibm.entity.system.DinosaurFamilySystem;
import com.elnonix.jamesibm.entity.system.DinosaurGender;
import com.elnonix.jamesibm.entity.system.DinosaurGeneticsSystem;
import com.elnonix.jamesibm.entity.system.DinosaurGrowthSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesSystem;
import com.elnonix.jamesibm.entity.system.DinosaurTamingSystem;
import com.elnonix.jamesibm.entity.system.DinosaurTorporSystem;
import com.elnonix.jamesibm.entity.territory.DinosaurTerritoryManager;
import com.elnonix.jamesibm.entity.territory.SpeciesTerritoryProfile;
import com.elnonix.jamesibm.entity.territory.TerritoryCellPacker;
import com.elnonix.jamesibm.entity.territory.TerritoryRecord;
import com.elnonix.jamesibm.init.FossilsOriginsModAttributes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.material.MapColor;

public final class DinopediaEntityDataBuilder {
	/**
	 * The map is square, and the colour array is indexed as row * MAP_SIZE + column.
	 */
	private static final int MAP_SIZE = 128;
	private static final int MAP_MARGIN = 0;
	/**
	 * Upper bound on pixels per chunk, so small territories are capped at 16 pixels per chunk
	 * rather than stretched to fill the map.
	 */
	private static final int MAP_PIXELS_PER_CHUNK = 16;
	private static final byte MAP_BACKGROUND = 0;
	/**
	 * Paint order matters: the required square is drawn first, reachable chunks overwrite it, and
	 * the entity marker is drawn last on top.
	 */
	private static final byte MAP_REQUIRED = MapColor.COLOR_YELLOW.getPackedId(MapColor.Brightness.NORMAL);
	private static final byte MAP_ACCESSIBLE = MapColor.COLOR_LIGHT_GREEN.getPackedId(MapColor.Brightness.HIGH);
	private static final byte MAP_ACCESSIBLE_OUTSIDE_REQUIRED = MapColor.COLOR_CYAN.getPackedId(MapColor.Brightness.NORMAL);
	private static final byte MAP_ENTITY = MapColor.COLOR_RED.getPackedId(MapColor.Brightness.HIGH);
	/**
	 * Weak keys mean a cache entry does not keep its mob alive.
	 */
	private static final Map<Mob, CachedTerritoryMap> TERRITORY_MAP_CACHE = new WeakHashMap<>();

	private DinopediaEntityDataBuilder() {
	}

	/**
	 * Accepts only Mobs whose entity type is registered under the fossils_origins namespace and
	 * that either have a species profile or are torpor-vulnerable.
	 */
	public static boolean isSupportedEntity(LivingEntity entity) {
		if (!(entity instanceof Mob mob)) {
			return false;
		}
		ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
		return id != null && "fossils_origins".equals(id.getNamespace()) && (DinosaurSpeciesSystem.supports(mob) || mob instanceof TorporVulnerable);
	}

	/**
	 * Precondition: entity must be a Mob, because the cast below throws otherwise. hasProfile
	 * decides whether biology, diseases and territory are filled in.
	 */
	public static DinopediaEntityData build(ServerPlayer viewer, LivingEntity entity) {
		Mob mob = (Mob) entity;
		boolean hasProfile = DinosaurSpeciesSystem.supports(mob);
		DinosaurGrowthSystem.AgeStage stage = DinosaurGrowthSystem.getAgeStage(mob);
		List<DinopediaEntityData.Field> fields = new ArrayList<>();
		List<DinopediaEntityData.Field> biology = new ArrayList<>();
		List<DinopediaEntityData.Field> territory = new ArrayList<>();
		List<DinopediaEntityData.Field> medical = new ArrayList<>();

		fields.add(field("Species", speciesName(mob), true));
		fields.add(field("Age", age(mob), hasAttribute(mob, FossilsOriginsModAttributes.AGE)));
		fields.add(field("Owner", owner(mob, viewer), true));
		// Sex appears only from the CHILD stage onward and only when the gender attribute exists;
		// otherwise the row is left out rather than shown as N/A.
		if (hasReached(stage, DinosaurGrowthSystem.AgeStage.CHILD)
			&& hasAttribute(mob, FossilsOriginsModAttributes.GENDER)) {
			fields.add(field("Sex", sex(mob), true));
		}
		addBiologyFields(biology, mob, stage, hasProfile);
		// The short-circuit keeps isPhysicallyMature from being consulted for creatures without a
		// species profile.
		boolean mature = hasProfile && DinosaurGrowthSystem.isPhysicallyMature(mob);
		if (mature) {
			addTerritoryFields(territory, mob);
		}
		medical.add(field("Health", health(mob), true));
		medical.add(field("Torpor", torporStatus(mob), true));
		medical.add(field("State", medicalState(mob), true));
		// Torpor-only creatures without a profile get a single placeholder line instead of a
		// disease lookup.
		List<String> diseases = hasProfile ? diseases(mob) : List.of("N/A for this creature.");
		// territoryMap is passed true because mature already implies a profile; immature creatures
		// get a blank map in the current dimension.
		return new DinopediaEntityData(
			speciesName(mob),
			fields,
			biology,
			territory,
			medical,
			diseases,
			mature ? territoryMap(mob, true) : emptyTerritoryMap(mob, mob.level().dimension().location().toString())
		);
	}

	/**
	 * The caller still computes value even when it will be replaced by "N/A".
	 */
	private static DinopediaEntityData.Field field(String label, String value, boolean applicable) {
		return new DinopediaEntityData.Field(label, applicable ? value : "N/A", applicable);
	}

	/**
	 * Thresholds are cumulative. For example, a JUVENILE gets Diet, Adult body size and Family but
	 * not the SUB_ADULT or ADULT rows. The Pteranodon stamina row is added at every stage.
	 */
	private static void addBiologyFields(List<DinopediaEntityData.Field> biology, Mob mob, DinosaurGrowthSystem.AgeStage stage, boolean hasProfile) {
		if (!hasProfile) {
			return;
		}
		SpeciesTerritoryProfile profile = DinosaurSpeciesSystem.profile(mob);
		if (mob instanceof PteranodonEntity) {
			double staminaGene = DinosaurGeneticsSystem.getPteranodonStaminaGene(mob);
			// Only positive values get an explicit sign, because negatives already carry "-" from
			// formatting. For example, 2.5 becomes "+2.5% (... max)", and 0.0 stays "0.0%".
			String sign = staminaGene > 0.0 ? "+" : "";
			biology.add(field("Stamina gene", sign + formatOne(staminaGene) + "% (" + DinosaurDecisionSystem.maximumStamina(mob) + " max)", true));
		}
		if (hasReached(stage, DinosaurGrowthSystem.AgeStage.CHILD)) {
			biology.add(field("Diet", diet(mob, true), true));
		}
		if (hasReached(stage, DinosaurGrowthSystem.AgeStage.JUVENILE)) {
			biology.add(field("Adult body size", pretty(profile.bodySize().name()), true));
			biology.add(field("Family", familyState(mob), true));
		}
		if (hasReached(stage, DinosaurGrowthSystem.AgeStage.SUB_ADULT)) {
			biology.add(field("Social structure", socialStyle(mob, true), true));
			biology.add(field("Maximum group size", Integer.toString(profile.maxGroupSize()), true));
		}
		if (hasReached(stage, DinosaurGrowthSystem.AgeStage.ADULT)) {
			biology.add(field("Territory ownership", pretty(profile.defaultOwnerType().name()), true));
			biology.add(field("Nest requirement", profile.breedingRequiresNest() ? "Required" : "Optional", true));
		}
	}

	/**
	 * Total cells is side * side * CELL_COUNT_PER_CHUNK, and the Cells row shows reachable over
	 * that total. A creature with no territory gets only a "None" status row.
	 */
	private static void addTerritoryFields(List<DinopediaEntityData.Field> territory, Mob mob) {
		if (!(mob.level() instanceof ServerLevel level)) {
			return;
		}
		TerritoryRecord record = DinosaurTerritoryManager.getTerritory(level, mob).orElse(null);
		if (record == null) {
			territory.add(field("Status", "None", true));
			return;
		}
		int side = record.size().chunksPerSide();
		int totalCells = side * side * DinosaurTerritoryBuilder.CELL_COUNT_PER_CHUNK;
		territory.add(field("Status", pretty(record.buildState().name()), true));
		territory.add(field("Size", side + "x" + side + " chunks", true));
		territory.add(field("Cells", record.reachableCells().size() + "/" + totalCells, true));
	}

	/**
	 * Reads up to two parent UUIDs from persistent data and returns "No recorded parents" when
	 * neither key is present.
	 */
	private static String familyState(Mob mob) {
		CompoundTag data = mob.getPersistentData();
		List<String> parents = new ArrayList<>();
		if (data.hasUUID("fossilsParentA")) {
			parents.add(parentDisplayName(mob, data.getUUID("fossilsParentA")));
		}
		if (data.hasUUID("fossilsParentB")) {
			parents.add(parentDisplayName(mob, data.getUUID("fossilsParentB")));
		}
		return parents.isEmpty() ? "No recorded parents" : "Parents " + String.join(", ", parents);
	}

	/**
	 * A non-blank custom name wins; otherwise the first eight characters of the UUID string are
	 * used.
	 */
	private static String parentDisplayName(Mob child, UUID parentId) {
		String customName = DinosaurFamilySystem.customParentName(child, parentId);
		return customName != null && !customName.isBlank() ? customName : shortUuid(parentId);
	}

	/**
	 * Relies on AgeStage declaration order, with later constants treated as older stages.
	 */
	private static boolean hasReached(DinosaurGrowthSystem.AgeStage current, DinosaurGrowthSystem.AgeStage required) {
		return current.ordinal() >= required.ordinal();
	}

	/**
	 * A cached map stays valid only while all four key values match the live record and the
	 * creature's position.
	 */
	private record CachedTerritoryMap(long revision, int entityChunkX, int entityChunkZ, String dimension, DinopediaEntityData.TerritoryMap map) {
	}

	/**
	 * A missing "torpor" key reads as 0.0, so a fresh creature shows something like "0.0 /
	 * <threshold>".
	 */
	private static String torpor(Mob mob) {
		CompoundTag data = mob.getPersistentData();
		double torpor = data.getDouble("torpor");
		double koThreshold = DinosaurTorporSystem.getThreshold(mob);
		return formatOne(torpor) + " / " + formatOne(koThreshold);
	}

	private static String speciesName(Mob mob) {
		ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
		// Falls back to the display name when the type has no registry key; otherwise the id path
		// is prettified.
		return id == null ? mob.getName().getString() : pretty(id.getPath());
	}

	private static String sex(Mob mob) {
		// "Unknown" covers both a missing gender attribute and a gender that has not yet been
		// assigned.
		if (!hasAttribute(mob, FossilsOriginsModAttributes.GENDER) || !DinosaurGender.isAssigned(mob)) {
			return "Unknown";
		}
		return DinosaurGender.isMale(mob) ? "Male" : "Female";
	}

	private static String age(Mob mob) {
		AttributeInstance age = mob.getAttribute(FossilsOriginsModAttributes.AGE);
		if (age == null) {
			return "N/A";
		}
		// Shows the stage name, not a numeric age.
		return DinosaurGrowthSystem.getAgeStage(mob).displayName();
	}

	/**
	 * When the owner is the viewer, their name is used without a lookup. An owner who is offline
	 * falls back to the first eight characters of the UUID.
	 */
	private static String owner(Mob mob, ServerPlayer viewer) {
		UUID owner = DinosaurTamingSystem.getOwnerUUID(mob);
		if (owner == null) {
			return "Untamed";
		}
		if (owner.equals(viewer.getUUID())) {
			return viewer.getName().getString();
		}
		ServerPlayer ownerPlayer = viewer.server.getPlayerList().getPlayer(owner);
        return ownerPlayer != null ? ownerPlayer.getName().getString() : owner.toString().substring(0, 8);
    }

	private static String health(Mob mob) {
		return formatOne(mob.getHealth()) + " / " + formatOne(mob.getMaxHealth());
	}

	private static String torporStatus(Mob mob) {
		return torpor(mob);
	}

	private static String medicalState(Mob mob) {
		CompoundTag data = mob.getPersistentData();
		// Sleeping is checked before waking, so "Unconscious" wins if both flags are set. Missing
		// flags read as false, giving "Awake".
		if (data.getBoolean("torpor_sleeping")) {
			return "Unconscious";
		}
		if (data.getBoolean("torpor_waking")) {
			return "Waking";
		}
		return "Awake";
	}

	private static String diet(Mob mob, boolean hasProfile) {
		if (!hasProfile) {
			return "N/A";
		}
		// First match wins in the order herbivore, carnivore, omnivore.
		if (DinosaurSpeciesSystem.isHerbivore(mob)) {
			return "Herbivore";
		}
		if (DinosaurSpeciesSystem.isCarnivore(mob)) {
			return "Carnivore";
		}
		return DinosaurSpeciesSystem.isOmnivore(mob) ? "Omnivore" : "Unknown";
	}

	private static String socialStyle(Mob mob, boolean hasProfile) {
		if (!hasProfile) {
			return "N/A";
		}
		if (DinosaurSpeciesSystem.isSolitary(mob)) {
			return "Solitary";
		}
		if (DinosaurSpeciesSystem.isPack(mob)) {
			return "Pack";
		}
		if (DinosaurSpeciesSystem.isHerd(mob)) {
			return "Herd";
		}
		// "Shared" is the fallback when none of the four social predicates match.
		return DinosaurSpeciesSystem.isPair(mob) ? "Pair" : "Shared";
	}

	private static List<String> diseases(Mob mob) {
		List<DinosaurDiseaseSystem.DiseaseSummary> summaries = DinosaurDiseaseSystem.getActiveDiseaseSummaries(mob);
		// An empty disease list yields the single line "None"; otherwise each active disease
		// produces one line with its severity and prettified cure item.
		if (summaries.isEmpty()) {
			return List.of("None");
		}
		List<String> lines = new ArrayList<>(summaries.size());
		for (DinosaurDiseaseSystem.DiseaseSummary summary : summaries) {
			lines.add(summary.displayName() + ": " + summary.severityLabel() + ", cure " + pretty(summary.cureItemId()));
		}
		return lines;
	}

	/**
	 * Falls back to a blank map without a profile, a server level or a territory record. Otherwise
	 * it reuses a cached map or paints a fresh one covering the territory square plus the
	 * creature's own chunk.
	 */
	private static DinopediaEntityData.TerritoryMap territoryMap(Mob mob, boolean hasProfile) {
		ChunkPos entityChunk = new ChunkPos(mob.blockPosition());
		String dimension = mob.level().dimension().location().toString();
		if (!hasProfile) {
			return emptyTerritoryMap(mob, dimension);
		}
		if (!(mob.level() instanceof ServerLevel level)) {
			return emptyTerritoryMap(mob, dimension);
		}
		TerritoryRecord record = DinosaurTerritoryManager.getTerritory(level, mob).orElse(null);
		if (record == null) {
			return emptyTerritoryMap(mob, dimension);
		}
		// Movement within the same chunk reuses the cached map; a new record revision, chunk or
		// dimension forces a redraw.
		CachedTerritoryMap cached = TERRITORY_MAP_CACHE.get(mob);
		if (cached != null
			&& cached.revision() == record.revision()
			&& cached.entityChunkX() == entityChunk.x
			&& cached.entityChunkZ() == entityChunk.z
			&& cached.dimension().equals(dimension)) {
			return cached.map();
		}

		int side = record.size().chunksPerSide();
		int requiredMinX = record.bounds().minimumChunkX();
		int requiredMinZ = record.bounds().minimumChunkZ();
		int requiredMaxX = requiredMinX + side - 1;
		int requiredMaxZ = requiredMinZ + side - 1;
		// The bounds grow to include the creature's chunk so the marker stays on the map. For
		// example, with territory X 10..12 and the creature in chunk 15, there are 6 columns;
		// fitSize is 128/6 = 21, so cellSize is min(16, 21) = 16.
		int minX = Math.min(requiredMinX, entityChunk.x);
		int minZ = Math.min(requiredMinZ, entityChunk.z);
		int maxX = Math.max(requiredMaxX, entityChunk.x);
		int maxZ = Math.max(requiredMaxZ, entityChunk.z);
		byte[] colors = new byte[MAP_SIZE * MAP_SIZE];
		Arrays.fill(colors, MAP_BACKGROUND);
		MapLayout layout = new MapLayout(minX, minZ, maxX, maxZ);

		// The whole required square is painted yellow first; chunks with reachable cells then
		// overwrite it.
		for (int x = requiredMinX; x <= requiredMaxX; x++) {
			for (int z = requiredMinZ; z <= requiredMaxZ; z++) {
				drawChunk(colors, layout, x, z, MAP_REQUIRED);
			}
		}
		// Each chunk side holds four territory cells
		int sideCells = side * DinosaurTerritoryBuilder.CELLS_PER_CHUNK;
		int reachableCells = record.reachableCells().size();
		Set<Long> renderedChunks = new HashSet<>();
		for (long cell : record.reachableCells()) {
			// Shifting right by 2 turns a cell coordinate into a chunk coordinate, with four cells
			// per chunk side. The arithmetic shift floors negatives, so cell -1 maps to chunk -1.
			int chunkX = TerritoryCellPacker.cellX(cell) >> 2;
			int chunkZ = TerritoryCellPacker.cellZ(cell) >> 2;
			// A chunk holding several reachable cells is painted only once.
			if (!renderedChunks.add(ChunkPos.asLong(chunkX, chunkZ))) {
				continue;
			}
			// Reachable chunks inside the required square are light green; those outside it are
			// cyan.
			boolean required = isRequiredChunk(chunkX, chunkZ, requiredMinX, requiredMinZ, requiredMaxX, requiredMaxZ);
			drawChunk(colors, layout, chunkX, chunkZ, required ? MAP_ACCESSIBLE : MAP_ACCESSIBLE_OUTSIDE_REQUIRED);
		}

		int markerPixelX = layout.pixelCenterX(entityChunk.x);
		int markerPixelZ = layout.pixelCenterZ(entityChunk.z);
		// Draws a 3 by 3 marker centred on the creature's chunk; fillRect clips it at the map
		// edges.
		fillRect(colors, markerPixelX - 1, markerPixelZ - 1, 3, 3, MAP_ENTITY);
		byte markerX = mapDecorationCoordinate(markerPixelX);
		byte markerZ = mapDecorationCoordinate(markerPixelZ);
		int totalCells = sideCells * sideCells;
		// The map id is the hash of the mob UUID, and rotation is fixed at 0.
		DinopediaEntityData.TerritoryMap map = new DinopediaEntityData.TerritoryMap(
			true,
			mob.getUUID().hashCode(),
			reachableCells,
			totalCells,
			side,
			record.quality(),
			dimension,
			(byte) 0,
			markerX,
			markerZ,
			colors
		);
		// Replaces any earlier entry for this mob.
		TERRITORY_MAP_CACHE.put(mob, new CachedTerritoryMap(record.revision(), entityChunk.x, entityChunk.z, dimension, map));
		return map;
	}

	private static DinopediaEntityData.TerritoryMap emptyTerritoryMap(Mob mob, String dimension) {
		byte[] colors = new byte[MAP_SIZE * MAP_SIZE];
		Arrays.fill(colors, MAP_BACKGROUND);
		// The first argument is false, and every count, quality and marker value is zero, on an
		// all-background image.
		return new DinopediaEntityData.TerritoryMap(false, mob.getUUID().hashCode(), 0, 0, 0, 0.0, dimension, (byte) 0, (byte) 0, (byte) 0, colors);
	}

	/**
	 * All bounds are inclusive.
	 */
	private static boolean isRequiredChunk(int chunkX, int chunkZ, int minX, int minZ, int maxX, int maxZ) {
		return chunkX >= minX && chunkX <= maxX && chunkZ >= minZ && chunkZ <= maxZ;
	}

	private static void drawChunk(byte[] colors, MapLayout layout, int chunkX, int chunkZ, byte color) {
		int x = layout.pixelX(chunkX);
		int z = layout.pixelZ(chunkZ);
		// For cells of 8 pixels or more, one pixel is left unpainted as a grid line. For example,
		// a 16-pixel cell paints 15 by 15.
		int size = Math.max(1, layout.cellSize - layout.cellGap);
		fillRect(colors, x, z, size, size, color);
	}

	/**
	 * Clamps the rectangle to [0, MAP_SIZE) with exclusive ends, so partly off-map rectangles are
	 * clipped and fully off-map ones paint nothing.
	 */
	private static void fillRect(byte[] colors, int x, int z, int width, int height, byte color) {
		int minX = Mth.clamp(x, 0, MAP_SIZE);
		int minZ = Mth.clamp(z, 0, MAP_SIZE);
		int maxX = Mth.clamp(x + width, 0, MAP_SIZE);
		int maxZ = Mth.clamp(z + height, 0, MAP_SIZE);
		for (int pixelZ = minZ; pixelZ < maxZ; pixelZ++) {
			int row = pixelZ * MAP_SIZE;
			for (int pixelX = minX; pixelX < maxX; pixelX++) {
				colors[row + pixelX] = color;
			}
		}
	}

	// Converts a pixel position to the map decoration range of -128..127
	private static byte mapDecorationCoordinate(int pixel) {
		// For example, pixel 64 gives 0, pixel 0 gives -128, and pixel 127 gives 126.
		return (byte) Mth.clamp(pixel * 2 - 128, -128, 127);
	}

	/**
	 * Picks one square pixel size per chunk that fits the chunk bounding box, then centres the
	 * grid on the map.
	 */
	private static final class MapLayout {
		private final int minX;
		private final int minZ;
		private final int cellSize;
		private final int cellGap;
		private final int originX;
		private final int originZ;

		private MapLayout(int minX, int minZ, int maxX, int maxZ) {
			this.minX = minX;
			this.minZ = minZ;
			int columns = Math.max(1, maxX - minX + 1);
			int rows = Math.max(1, maxZ - minZ + 1);
			// Takes the tighter of the horizontal and vertical fits so the grid stays square. It
			// is then clamped to between 1 and MAP_PIXELS_PER_CHUNK.
			int fitSize = Math.min((MAP_SIZE - MAP_MARGIN * 2) / columns, (MAP_SIZE - MAP_MARGIN * 2) / rows);
			this.cellSize = Math.max(1, Math.min(MAP_PIXELS_PER_CHUNK, fitSize));
			this.cellGap = this.cellSize >= 8 ? 1 : 0;
			// Centres the grid; for example, 6 columns of 16 pixels use 96 pixels, giving origin
			// (128 - 96) / 2 = 16.
			this.originX = (MAP_SIZE - columns * this.cellSize) / 2;
			this.originZ = (MAP_SIZE - rows * this.cellSize) / 2;
		}

		private int pixelX(int chunkX) {
			return this.originX + (chunkX - this.minX) * this.cellSize;
		}

		private int pixelZ(int chunkZ) {
			return this.originZ + (chunkZ - this.minZ) * this.cellSize;
		}

		private int pixelCenterX(int chunkX) {
			return Mth.clamp(this.pixelX(chunkX) + this.cellSize / 2, 0, MAP_SIZE - 1);
		}

		private int pixelCenterZ(int chunkZ) {
			return Mth.clamp(this.pixelZ(chunkZ) + this.cellSize / 2, 0, MAP_SIZE - 1);
		}

		/**
		 * Places a cell's centre within its chunk: local index 0..3 gives offsets of (1, 3, 5, 7)
		 * * cellSize / 8, which for cellSize 16 is 2, 6, 10 and 14 pixels.
		 */
		private int pixelCenterX(long cell) {
			int cellX = TerritoryCellPacker.cellX(cell);
			int chunkX = cellX >> 2;
			int localX = cellX & 3;
			return Mth.clamp(this.pixelX(chunkX) + ((localX * 2 + 1) * this.cellSize) / 8, 0, MAP_SIZE - 1);
		}

		private int pixelCenterZ(long cell) {
			int cellZ = TerritoryCellPacker.cellZ(cell);
			int chunkZ = cellZ >> 2;
			int localZ = cellZ & 3;
			return Mth.clamp(this.pixelZ(chunkZ) + ((localZ * 2 + 1) * this.cellSize) / 8, 0, MAP_SIZE - 1);
		}
	}

	private static boolean hasAttribute(LivingEntity entity, Holder<Attribute> attribute) {
		// Guards against a null attribute map before querying it.
		return entity.getAttributes() != null && entity.getAttributes().hasAttribute(attribute);
	}

	/**
	 * Lowercases the text, turns underscores into spaces and capitalises each word, skipping empty
	 * pieces so repeated separators collapse. For example, "VERY__LARGE" becomes "Very Large".
	 */
	private static String pretty(String raw) {
		String[] parts = raw.toLowerCase(Locale.ROOT).replace('_', ' ').split(" ");
		StringBuilder builder = new StringBuilder();
		for (String part : parts) {
			if (part.isEmpty()) {
				continue;
			}
			if (builder.length() > 0) {
				builder.append(' ');
			}
			builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
		}
		return builder.toString();
	}

	/**
	 * Keeps the first group of the canonical UUID string, eight hex characters.
	 */
	private static String shortUuid(UUID uuid) {
		return uuid.toString().substring(0, 8);
	}

	/**
	 * Locale.ROOT keeps a dot as the decimal separator whatever the server's locale.
	 */
	private static String formatOne(double value) {
		return String.format(Locale.ROOT, "%.1f", value);
	}
}
