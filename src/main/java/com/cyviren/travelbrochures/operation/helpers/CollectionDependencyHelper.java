package com.cyviren.travelbrochures.operation.helpers;

import com.cyviren.travelbrochures.ViewerExceptionCode;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Layout;
import com.cyviren.travelbrochures.model.enums.EntityType;
import com.cyviren.travelbrochures.model.factory.EntityFactory;
import com.cyviren.travelbrochures.model.vo.CollectionDescriptor;
import com.cyviren.travelbrochures.model.vo.EntityDescriptor;
import com.cyviren.travelbrochures.model.vo.LinkDescriptor;
import com.cyviren.travelbrochures.operation.OperationState;
import com.cyviren.travelbrochures.operation.exceptions.OperationException;
import com.cyviren.travelbrochures.operation.refresh.EntityRefreshOperation;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Brings the entities a collection document depends on into the app before the collection is
 * updated (or its new version created) from it, so the browse page never shows a collection whose
 * layout is missing.
 */
@Singleton
public class CollectionDependencyHelper {
	@Inject EntityFactory _entityFactory;

	@Inject
	public CollectionDependencyHelper() {
	}

	/**
	 * Makes the layout that the descriptor's "layout" link names present and loaded: a version not
	 * known yet is created and refreshed (which also loads its card templates), waiting for the
	 * refresh. The content visibility is not handled here: a descriptor without one
	 * (forceVisibilityCheck) is checked by the collection's visibility check.
	 *
	 * @param isTopLevelCollection whether the collection is the publication's top-level content
	 * @param forceVisibilityCheck whether the descriptor came without a content visibility
	 * @throws OperationException if the layout could not be loaded
	 */
	public void updateDependencies(CollectionDescriptor descriptor, boolean isTopLevelCollection,
			boolean forceVisibilityCheck) throws Exception {
		LinkDescriptor layoutLink = descriptor.links == null ? null : descriptor.links.get("layout");
		EntityDescriptor layoutReference = layoutLink == null ? null
				: EntityFactory.createReference(layoutLink.href, EntityType.LAYOUT);
		if (layoutReference == null) {
			DpsLog.w(DpsLogCategory.CONTENT_UPDATE, "Collection %s has no layout link", descriptor.entityId);
			return;
		}

		Layout layout = (Layout) _entityFactory.getOrCreateEntity(layoutReference);
		layout.persist();
		if (layout.isShell()) {
			DpsLog.d(DpsLogCategory.CONTENT_UPDATE, "Loading layout %s of collection %s (top level: %s)",
					layoutReference.selfHref, descriptor.entityId, isTopLevelCollection);
			EntityRefreshOperation operation = layout.refresh();
			operation.waitForCompletion();
			if (operation.getState() != OperationState.COMPLETED) {
				throw new OperationException(ViewerExceptionCode.OPERATION_FAILED,
						"Failed to load layout " + layoutReference.selfHref + ": " + operation.getThrowable());
			}
		}
	}
}
