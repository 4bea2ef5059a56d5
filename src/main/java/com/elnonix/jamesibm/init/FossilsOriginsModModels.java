/*
 * Gives the client the layer definition of each custom entity model. During the mod-bus
 * layer-definition event, each model's LAYER_LOCATION is paired with its createBodyLayer factory.
 * The game calls these factories later, when it builds its model set, and any renderer that bakes
 * one of these locations relies on its entry here. Only geometry is registered; this class does
 * not touch renderers or textures.
 */
package com.elnonix.jamesibm.init;

import com.elnonix.jamesibm.client.model.ModelCarnotaurus;
import com.elnonix.jamesibm.client.model.ModelCompsognathus;
import com.elnonix.jamesibm.client.model.ModelDilophosaurus;
import com.elnonix.jamesibm.client.model.ModelDimetrodon;
import com.elnonix.jamesibm.client.model.ModelDryosaurus;
import com.elnonix.jamesibm.client.model.ModelFA_TR_Galli;
import com.elnonix.jamesibm.client.model.ModelFA_TR_Therizino;
import com.elnonix.jamesibm.client.model.ModelMosasaurus;
import com.elnonix.jamesibm.client.model.ModelOviraptor;
import com.elnonix.jamesibm.client.model.ModelPachycephalosaurus;
import com.elnonix.jamesibm.client.model.ModelPteranodon;
import com.elnonix.jamesibm.client.model.ModelSpinosaurus;
import com.elnonix.jamesibm.client.model.ModelStegosaurus;
import com.elnonix.jamesibm.client.model.ModelTriceratops;
import com.elnonix.jamesibm.client.model.ModelTyrannosauraus;
import com.elnonix.jamesibm.client.model.Modelankylosaurus;
import com.elnonix.jamesibm.client.model.Modelbrachiosaurus;
import com.elnonix.jamesibm.client.model.Modelplesiosaurus;
import com.elnonix.jamesibm.client.model.Modeltusken;
import com.elnonix.jamesibm.client.model.Modelvelociraptor;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class FossilsOriginsModModels {
	/**
	 * Passing method references instead of calling createBodyLayer here delays building each mesh
	 * until the game collects all layer definitions. A fault inside a model's geometry therefore
	 * shows up at that later point, not when this method runs.
	 */
	@SubscribeEvent
	public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
		// To add a model, add one more line with its own LAYER_LOCATION. A location that no line
		// registers cannot be baked, and the game reports a missing model for that layer when the
		// renderer that needs it is created.
		event.registerLayerDefinition(ModelDilophosaurus.LAYER_LOCATION, ModelDilophosaurus::createBodyLayer);
		event.registerLayerDefinition(ModelTriceratops.LAYER_LOCATION, ModelTriceratops::createBodyLayer);
		event.registerLayerDefinition(ModelPachycephalosaurus.LAYER_LOCATION, ModelPachycephalosaurus::createBodyLayer);
		event.registerLayerDefinition(Modeltusken.LAYER_LOCATION, Modeltusken::createBodyLayer);
		event.registerLayerDefinition(ModelTyrannosauraus.LAYER_LOCATION, ModelTyrannosauraus::createBodyLayer);
		event.registerLayerDefinition(ModelFA_TR_Galli.LAYER_LOCATION, ModelFA_TR_Galli::createBodyLayer);
		event.registerLayerDefinition(ModelOviraptor.LAYER_LOCATION, ModelOviraptor::createBodyLayer);
		event.registerLayerDefinition(ModelPteranodon.LAYER_LOCATION, ModelPteranodon::createBodyLayer);
		event.registerLayerDefinition(Modelankylosaurus.LAYER_LOCATION, Modelankylosaurus::createBodyLayer);
		event.registerLayerDefinition(ModelStegosaurus.LAYER_LOCATION, ModelStegosaurus::createBodyLayer);
		event.registerLayerDefinition(ModelMosasaurus.LAYER_LOCATION, ModelMosasaurus::createBodyLayer);
		event.registerLayerDefinition(ModelDryosaurus.LAYER_LOCATION, ModelDryosaurus::createBodyLayer);
		event.registerLayerDefinition(ModelDimetrodon.LAYER_LOCATION, ModelDimetrodon::createBodyLayer);
		event.registerLayerDefinition(ModelSpinosaurus.LAYER_LOCATION, ModelSpinosaurus::createBodyLayer);
		event.registerLayerDefinition(Modelplesiosaurus.LAYER_LOCATION, Modelplesiosaurus::createBodyLayer);
		event.registerLayerDefinition(Modelvelociraptor.LAYER_LOCATION, Modelvelociraptor::createBodyLayer);
		event.registerLayerDefinition(Modelbrachiosaurus.LAYER_LOCATION, Modelbrachiosaurus::createBodyLayer);
		event.registerLayerDefinition(ModelFA_TR_Therizino.LAYER_LOCATION, ModelFA_TR_Therizino::createBodyLayer);
		event.registerLayerDefinition(ModelCompsognathus.LAYER_LOCATION, ModelCompsognathus::createBodyLayer);
		event.registerLayerDefinition(ModelCarnotaurus.LAYER_LOCATION, ModelCarnotaurus::createBodyLayer);
	}
}
