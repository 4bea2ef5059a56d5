/*
 * Tells the client how to draw each entity type declared in FossilsOriginsModEntities. It listens
 * on the mod event bus on the client side only and maps each registered type holder to the
 * constructor of its renderer. Unlike the attribute and spawn placement handlers, this covers all
 * 21 types, including the two arrow projectiles.
 */
package com.elnonix.jamesibm.init;

import com.elnonix.jamesibm.client.renderer.AnkylosaurusRenderer;
import com.elnonix.jamesibm.client.renderer.BrachiosaurusRenderer;
import com.elnonix.jamesibm.client.renderer.CarnotaurusRenderer;
import com.elnonix.jamesibm.client.renderer.CompsognathusRenderer;
import com.elnonix.jamesibm.client.renderer.DilophosaurusRenderer;
import com.elnonix.jamesibm.client.renderer.DryosaurusRenderer;
import com.elnonix.jamesibm.client.renderer.GallimimusRenderer;
import com.elnonix.jamesibm.client.renderer.MosasaurusRenderer;
import com.elnonix.jamesibm.client.renderer.OviraptorRenderer;
import com.elnonix.jamesibm.client.renderer.PachycephalosaurusRenderer;
import com.elnonix.jamesibm.client.renderer.PlesiosaurusRenderer;
import com.elnonix.jamesibm.client.renderer.PteranodonRenderer;
import com.elnonix.jamesibm.client.renderer.SpinosaurusRenderer;
import com.elnonix.jamesibm.client.renderer.StegosaurusRenderer;
import com.elnonix.jamesibm.client.renderer.StimulantArrowProjectileRenderer;
import com.elnonix.jamesibm.client.renderer.TherizinosaurusRenderer;
import com.elnonix.jamesibm.client.renderer.TranquilizerArrowProjectileRenderer;
import com.elnonix.jamesibm.client.renderer.TriceratopsRenderer;
import com.elnonix.jamesibm.client.renderer.TuskenRenderer;
import com.elnonix.jamesibm.client.renderer.TyrannosaurusRenderer;
import com.elnonix.jamesibm.client.renderer.VelociraptorRenderer;

import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * value = Dist.CLIENT keeps this subscriber from being registered on a dedicated server, where the
 * client rendering classes are absent.
 */
@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class FossilsOriginsModEntityRenderers {
	/**
	 * Each call pairs a resolved EntityType with a renderer factory. The game invokes the factory
	 * later with a rendering context, and the constructor reference is that factory. The holders
	 * are resolved with get() here, which works because renderer registration happens after the
	 * entity type registry has been filled.
	 */
	@SubscribeEvent
	public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(FossilsOriginsModEntities.ANKYLOSAURUS.get(), AnkylosaurusRenderer::new);
		event.registerEntityRenderer(FossilsOriginsModEntities.TUSKEN.get(), TuskenRenderer::new);
		event.registerEntityRenderer(FossilsOriginsModEntities.BRACHIOSAURUS.get(), BrachiosaurusRenderer::new);
		event.registerEntityRenderer(FossilsOriginsModEntities.CARNOTAURUS.get(), CarnotaurusRenderer::new);
		event.registerEntityRenderer(FossilsOriginsModEntities.DILOPHOSAURUS.get(), DilophosaurusRenderer::new);
		event.registerEntityRenderer(FossilsOriginsModEntities.DRYOSAURUS.get(), DryosaurusRenderer::new);
		event.registerEntityRenderer(FossilsOriginsModEntities.GALLIMIMUS.get(), GallimimusRenderer::new);
		event.registerEntityRenderer(FossilsOriginsModEntities.OVIRAPTOR.get(), OviraptorRenderer::new);
		event.registerEntityRenderer(FossilsOriginsModEntities.PTERANODON.get(), PteranodonRenderer::new);
		event.registerEntityRenderer(FossilsOriginsModEntities.SPINOSAURUS.get(), SpinosaurusRenderer::new);
		event.registerEntityRenderer(FossilsOriginsModEntities.STEGOSAURUS.get(), StegosaurusRenderer::new);
		event.registerEntityRenderer(FossilsOriginsModEntities.THERIZINOSAURUS.get(), TherizinosaurusRenderer::new);
		event.registerEntityRenderer(FossilsOriginsModEntities.TRICERATOPS.get(), TriceratopsRenderer::new);
		event.registerEntityRenderer(FossilsOriginsModEntities.TYRANNOSAURUS.get(), TyrannosaurusRenderer::new);
		event.registerEntityRenderer(FossilsOriginsModEntities.VELOCIRAPTOR.get(), VelociraptorRenderer::new);
		event.registerEntityRenderer(FossilsOriginsModEntities.MOSASAURUS.get(), MosasaurusRenderer::new);
		event.registerEntityRenderer(FossilsOriginsModEntities.PLESIOSAURUS.get(), PlesiosaurusRenderer::new);
		event.registerEntityRenderer(FossilsOriginsModEntities.COMPSOGNATHUS.get(), CompsognathusRenderer::new);
		event.registerEntityRenderer(FossilsOriginsModEntities.PACHYCEPHALOSAURUS.get(), PachycephalosaurusRenderer::new);
		// The projectile types get renderers too, even though they have no attributes or spawn
		// placements.
		event.registerEntityRenderer(FossilsOriginsModEntities.TRANQUILIZER_ARROW_PROJECTILE.get(), TranquilizerArrowProjectileRenderer::new);
		event.registerEntityRenderer(FossilsOriginsModEntities.STIMULANT_ARROW_PROJECTILE.get(), StimulantArrowProjectileRenderer::new);
	}
}
