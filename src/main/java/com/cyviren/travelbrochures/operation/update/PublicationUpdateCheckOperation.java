/*
 * Checks a publication reference for a newer version through the inherited refresh-and-wait flow;
 * only the constructor's narrower reference type differs.
 */
package com.cyviren.travelbrochures.operation.update;

import com.cyviren.travelbrochures.model.Publication;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;

/**
 * Looks for a newer version of the publication.
 */
public class PublicationUpdateCheckOperation extends EntityUpdateCheckOperation {

    public PublicationUpdateCheckOperation(UnversionedReference<Publication> publication) {
        super(publication);
    }
}
