/*
 * Shared ObjectBox id field that every entity stored by the accessors inherits.
 */
package app.objectbox.store;

import io.objectbox.annotation.BaseEntity;
import io.objectbox.annotation.Id;

@BaseEntity
public class IdentifiedEntity {


    @Id
    public long id;


}
