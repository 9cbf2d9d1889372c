package app.objectbox.store;

import h.a.m.b_2;
import h.a.m.d_2;

@b_2
public class IdentifiedEntity {


    /**
     * Accessors key their cache by this id; deleteById refuses 0.
     */
    @d_2
    public long id;


}
