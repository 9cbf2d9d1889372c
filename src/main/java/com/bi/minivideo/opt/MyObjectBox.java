/*
 * Builds the ObjectBox schema for seven entity types and hands it to a BoxStoreBuilder, so that a
 * store can be opened with these types. builder() first calls getModel(), which encodes each
 * entity, property, index and relation with its local id and uid into a byte array. It then
 * registers the generated EntityInfo (each X_.__INSTANCE) for the same seven types. The ids here
 * must agree with those the X_ classes carry and with the model already held by an existing store,
 * so a change on one side alone leaves them out of step. LocalVideo links to three parts by to-one
 * relations, each part links back to it, and EditPrivate holds a to-many relation to
 * RecoverEffectSession.
 */
package com.bi.minivideo.opt;

import com.bi.minivideo.main.camera.edit.model.RecoverEffectSession_;
import com.bi.minivideo.main.music.db.UploadedMusic_;

import io.objectbox.BoxStore;
import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.ModelBuilder.EntityBuilder;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/**
 * Starting point for working with the app's ObjectBox store (drafts with their record, edit and
 * export parts, the edit effects of a draft, video play statistics, uploaded music), in the form the ObjectBox
 * generator writes it: the entity model with the ids that the entity classes X_ and XCursor use.
 */
public class MyObjectBox {

    /**
     * Supplies only the model and the entity list; options and the final build() are left to
     * whoever receives the builder. Adding an entity means touching both this list and getModel(),
     * because each entity that getModel() declares has one entity() call here.
     */
    public static BoxStoreBuilder builder() {
        // getModel() runs again on every call to builder() and encodes the bytes from scratch;
        // nothing is cached between calls. The bytes come first because the BoxStoreBuilder
        // constructor takes them.
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        // Each __INSTANCE is the generated EntityInfo of that type, carrying the same entity id
        // and property ids that getModel() gives it. RecoverEffectSession_ and UploadedMusic_ come
        // from other packages, the other five from this one.
        builder.entity(RecoverEffectSession_.__INSTANCE);
        builder.entity(RecordPrivate_.__INSTANCE);
        builder.entity(LocalVideo_.__INSTANCE);
        builder.entity(VideoPlayStatus_.__INSTANCE);
        builder.entity(EditPrivate_.__INSTANCE);
        builder.entity(ExposePrivate_.__INSTANCE);
        builder.entity(UploadedMusic_.__INSTANCE);
        // Returned unbuilt: no store is opened here, and each call gives a new builder.
        return builder;
    }

    /**
     * Encodes the schema with ObjectBox's ModelBuilder and returns the bytes that builder() passes
     * to BoxStoreBuilder. Each entity() call opens an entity, its properties and relations are
     * added, and entityDone() closes it before the next entity() starts, so these steps keep this
     * order. Every id() pair is a local id and a uid: local property ids count from 1 within each
     * entity, and a uid must stay the same for as long as data stored under it is to be read.
     */
    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // lastEntityId names the highest entity id in use together with its uid: 12 is
        // UploadedMusic, whose own id() call below repeats the same uid. The entity ids used are
        // 2, 7, 8, 9, 10, 11 and 12, so 1 and 3 to 6 belong to no entity here; a new entity takes
        // 13, and this line then moves to 13 and the new uid.
        modelBuilder.lastEntityId(12, 6640891220225267570L);
        // The six indexes are those of the six relation properties, with indexId 1 to 6 below; 6
        // with this uid is the index of ExposePrivate.parentId, the last one declared.
        modelBuilder.lastIndexId(6, 5820307645047630799L);
        // The only relation id in use belongs to EditPrivate's mAddedEffects, declared near the
        // end with the same id 1 and the same uid.
        modelBuilder.lastRelationId(1, 6028538828087419188L);

        // One builder variable is reused for each entity in turn, and each use ends with
        // entityDone().
        EntityBuilder entityBuilder;

        // Entity id 2 with this uid is also the target that EditPrivate's mAddedEffects relation
        // names, so renumbering this entity changes that relation too.
        entityBuilder = modelBuilder.entity("RecoverEffectSession");
        // lastPropertyId must equal the entity's highest property id with that property's uid;
        // here 14 is resultJson at the end. Each entity has its own lastPropertyId, which is why
        // property ids repeat freely across entities.
        entityBuilder.id(2, 8986315542499064728L).lastPropertyId(14, 6544262959866032860L);
        // With USE_NO_ARG_CONSTRUCTOR, reading an object creates it through the no-arg constructor
        // and then sets each stored field, so every entity class needs such a constructor; all
        // seven entities here set this flag.
        entityBuilder.flags(io.objectbox.model.EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        // The ID flag marks the long key of each object; every entity in this model puts id at
        // local property id 1.
        entityBuilder.property("id", PropertyType.Long).id(1, 1677583622725165954L)
            .flags(PropertyFlags.ID);
        // NOT_NULL goes on each property backed by a Java primitive (int, long, float, double,
        // boolean), which cannot hold null; String properties such as signIconPath below carry no
        // flag, so the store does not require a value for them.
        entityBuilder.property("mEffectSessionId", PropertyType.Int).id(2, 5988475219618801273L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mEffectApplyId", PropertyType.Int).id(3, 796051965716634910L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mAudioPlayId", PropertyType.Int).id(4, 4806999810025871674L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mParamId", PropertyType.Int).id(5, 4721163051959953573L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mStartPoint", PropertyType.Int).id(6, 7245826629806643788L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mEndPoint", PropertyType.Int).id(7, 1419702608460243794L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mEffectType", PropertyType.Int).id(8, 8277809000400151969L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mIconId", PropertyType.Int).id(9, 6338622142039508896L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("signIconPath", PropertyType.String).id(10, 405150375915018088L);
        entityBuilder.property("signColor", PropertyType.Int).id(11, 8430195585992549679L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("exclusiveTag", PropertyType.String).id(12, 7446912368365600598L);
        entityBuilder.property("mEffectInfoId", PropertyType.Int).id(13, 8259313296454928673L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("resultJson", PropertyType.String).id(14, 6544262959866032860L);
        entityBuilder.entityDone();

        // RecordPrivate, entity id 7, lists properties 1 to 78 with no gap. Properties 2 to 77
        // appear in the same order, with the same names and matching types, as the value fields of
        // the RecordPrivate class.
        entityBuilder = modelBuilder.entity("RecordPrivate");
        // lastPropertyId 78 with this uid is the parentId relation at the end of the list.
        entityBuilder.id(7, 4143331896464036591L).lastPropertyId(78, 4452284816745085105L);
        entityBuilder.flags(io.objectbox.model.EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("id", PropertyType.Long).id(1, 8465636961085703323L)
            .flags(PropertyFlags.ID);
        entityBuilder.property("timestamp", PropertyType.Long).id(2, 7920182562549832372L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("modify", PropertyType.Long).id(3, 3809972431551313975L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("owner", PropertyType.String).id(4, 6588714241486368999L);
        entityBuilder.property("src", PropertyType.String).id(5, 4776040686890261280L);
        entityBuilder.property("videoName", PropertyType.String).id(6, 4579457496335526801L);
        entityBuilder.property("videoType", PropertyType.Int).id(7, 8664816135686611652L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("resourceType", PropertyType.Int).id(8, 1116833893637040990L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("extendInfo", PropertyType.String).id(9, 539340844463932183L);
        entityBuilder.property("width", PropertyType.Int).id(10, 4701197348482693714L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("height", PropertyType.Int).id(11, 6624784096234319235L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mTempBackMusicPath", PropertyType.String).id(12, 5259914745294831159L);
        entityBuilder.property("mBackMusicPath", PropertyType.String).id(13, 4544359820102866982L);
        entityBuilder.property("mMagicAudioPath", PropertyType.String).id(14, 728484116857942704L);
        entityBuilder.property("mMagicAudioStartTime", PropertyType.Int).id(15, 870798713021493248L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mTopicNames", PropertyType.String).id(16, 4958135978578048600L);
        entityBuilder.property("province", PropertyType.String).id(17, 2209027597540802666L);
        entityBuilder.property("city", PropertyType.String).id(18, 4308104618103911547L);
        entityBuilder.property("district", PropertyType.String).id(19, 1442247304009400159L);
        entityBuilder.property("street", PropertyType.String).id(20, 508388706593380214L);
        entityBuilder.property("location", PropertyType.String).id(21, 6031264944817039472L);
        entityBuilder.property("mBeautyIntensity", PropertyType.Float).id(22, 7916555685204028613L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mThinFace", PropertyType.Float).id(23, 8929479733099255983L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mBigEye", PropertyType.Float).id(24, 1777229757020205807L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mCameraFacing", PropertyType.Int).id(25, 9127537559391009127L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mExpressionPath", PropertyType.String).id(26, 3733204598196215549L);
        entityBuilder.property("mFilterId", PropertyType.String).id(27, 6658495718784789221L);
        entityBuilder.property("mFilterPath", PropertyType.String).id(28, 8854615809244914288L);
        entityBuilder.property("mFilterName", PropertyType.String).id(29, 1362644423325848275L);
        entityBuilder.property("mMusicPath", PropertyType.String).id(30, 1926109021641430016L);
        entityBuilder.property("mMusicBtnIconUrl", PropertyType.String).id(31, 322158203746503546L);
        entityBuilder.property("mBeatConfigPath", PropertyType.String).id(32, 1814081936936020117L);
        entityBuilder.property("mMusicName", PropertyType.String).id(33, 687963793103727449L);
        entityBuilder.property("mMusicStartTime", PropertyType.Int).id(34, 4177520571333430835L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mMusicSource", PropertyType.Int).id(35, 3130358506773940339L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mMusicId", PropertyType.Long).id(36, 6048193654178436811L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mLocalMusic", PropertyType.Int).id(37, 4964788484568936016L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mCaptureDuration", PropertyType.Long).id(38, 3209711713682850402L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mBreakPoints", PropertyType.Int).id(39, 6351476407899267859L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mLastTime", PropertyType.Long).id(40, 551394881520031251L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mAudioLastTime", PropertyType.Long).id(41, 3797457056922559820L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mCaptureMaxTimeMode", PropertyType.Int).id(42, 2299854574284150687L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mCaptureMaxTime", PropertyType.Int).id(43, 1425852400839152581L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mBreakPointTimes", PropertyType.String).id(44, 3921402423540017155L);
        entityBuilder.property("mGameDataList", PropertyType.String).id(45, 7429994916326893899L);
        entityBuilder.property("mSpeedMode", PropertyType.Int).id(46, 8539046503289192276L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("isFacing", PropertyType.Int).id(47, 7368686453465163075L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mSaveVideoPath", PropertyType.String).id(48, 5853341454235552441L);
        entityBuilder.property("mSaveVideoFileName", PropertyType.String).id(49, 3175671874014471763L);
        entityBuilder.property("mExpressionId", PropertyType.String).id(50, 9016037324907337142L);
        entityBuilder.property("mMusicExpressionId", PropertyType.String).id(51, 7109230106528379199L);
        entityBuilder.property("mExpressionType", PropertyType.String).id(52, 6680061484627448124L);
        entityBuilder.property("mResourceType", PropertyType.String).id(53, 4502280593149766116L);
        entityBuilder.property("mShadowPicturePaths", PropertyType.String).id(54, 1854357388541478721L);
        entityBuilder.property("mMagicAudioListJson", PropertyType.String).id(55, 2487737946337011790L);
        // Bool maps to a Java boolean, so, like the numeric types, it gets NOT_NULL.
        entityBuilder.property("mHasGameExpression", PropertyType.Bool).id(56, 2416956485466011880L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mVoiceVolume", PropertyType.Float).id(57, 3333169425600403069L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mMusicVolume", PropertyType.Float).id(58, 2330171299592416062L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mAudioVolume", PropertyType.Float).id(59, 6990524316451983048L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("selectedTabInEP", PropertyType.Int).id(60, 7552135027239084331L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mEnableAudioRecord", PropertyType.Bool).id(61, 1813923781049558921L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mCoverPath", PropertyType.String).id(62, 5538974864460007846L);
        entityBuilder.property("mCoverTimeStamp", PropertyType.Long).id(63, 68421954516139687L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mCoverFrameIndex", PropertyType.Int).id(64, 2170935156871611168L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("waitSignal", PropertyType.Int).id(65, 4545289508129337100L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("gameDetailMap", PropertyType.String).id(66, 1045207074093513579L);
        entityBuilder.property("ofDetailMap", PropertyType.String).id(67, 8094254199617078031L);
        entityBuilder.property("expressionExtendinfo", PropertyType.String).id(68, 4891024687780777874L);
        entityBuilder.property("gameDetail", PropertyType.String).id(69, 1949958720768804449L);
        entityBuilder.property("materialType", PropertyType.String).id(70, 5701648521910997557L);
        entityBuilder.property("materialId", PropertyType.String).id(71, 5703996981578448378L);
        entityBuilder.property("inspirations", PropertyType.String).id(72, 5944090181963626482L);
        entityBuilder.property("inspirationsMap", PropertyType.String).id(73, 568241140900044170L);
        entityBuilder.property("mAudioBreakPointTimes", PropertyType.String).id(74, 8281262476885500107L);
        entityBuilder.property("mEnterRecordFrom", PropertyType.String).id(75, 4142437074445494303L);
        entityBuilder.property("musicHashTag", PropertyType.String).id(76, 5712362325486816591L);
        // materialHashTag is a NOT_NULL Long, unlike the String musicHashTag just above, and the
        // class keeps it as a long.
        entityBuilder.property("materialHashTag", PropertyType.Long).id(77, 6028176482795321642L)
            .flags(PropertyFlags.NOT_NULL);
        // parentId has no field in RecordPrivate (VIRTUAL): it stores the id of the LocalVideo
        // held by the parent ToOne. INDEXED with index id 1 lets lookups by parent use an index,
        // and INDEX_PARTIAL_SKIP_ZERO leaves objects whose parent id is 0, meaning no parent, out
        // of that index. NOT_NULL applies because the stored id is a primitive long, where 0
        // stands for no target.
        entityBuilder.property("parentId", "LocalVideo", "parent", PropertyType.Relation).id(78, 4452284816745085105L)
            .flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO).indexId(1, 5455294219618833751L);
        entityBuilder.entityDone();

        // LocalVideo, entity id 8, links to one RecordPrivate, one EditPrivate and one
        // ExposePrivate through recordId, editId and exposeId, properties 20 to 22.
        entityBuilder = modelBuilder.entity("LocalVideo");
        // lastPropertyId 22 with this uid is exposeId, the last of the three relation properties.
        entityBuilder.id(8, 6899501425951325211L).lastPropertyId(22, 1709149410282891775L);
        entityBuilder.flags(io.objectbox.model.EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("id", PropertyType.Long).id(1, 5557951026299442442L)
            .flags(PropertyFlags.ID);
        // videoLocalDraftId is a plain NOT_NULL long, neither a relation nor indexed, so it gets
        // no indexId.
        entityBuilder.property("videoLocalDraftId", PropertyType.Long).id(2, 6247327149916797549L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("version", PropertyType.String).id(3, 290688468020210284L);
        entityBuilder.property("resId", PropertyType.Long).id(4, 2304555786489258328L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("stage", PropertyType.Int).id(5, 5471508991260155597L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("status", PropertyType.Int).id(6, 742070168003435484L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("ref", PropertyType.Int).id(7, 2356894913013088249L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("from", PropertyType.Int).id(8, 198304102362552221L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("timestamp", PropertyType.Long).id(9, 7663718459850778607L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("modify", PropertyType.Long).id(10, 3264443717432071670L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("draftDir", PropertyType.String).id(11, 2282809648234007100L);
        entityBuilder.property("owner", PropertyType.String).id(12, 8996378319584016571L);
        entityBuilder.property("uploadWay", PropertyType.Int).id(13, 96992145629134283L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("templateId", PropertyType.String).id(14, 5578264394644462249L);
        entityBuilder.property("materialInfo", PropertyType.String).id(15, 6294865712925974555L);
        entityBuilder.property("needSaveLocal", PropertyType.Bool).id(16, 4217482882839598551L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("autoSharePlatform", PropertyType.Int).id(17, 1928111062360356636L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("locationLongitude", PropertyType.String).id(18, 249375760335244875L);
        entityBuilder.property("locationLatitude", PropertyType.String).id(19, 3777723421403073785L);
        // recordId, editId and exposeId follow the same pattern as RecordPrivate.parentId, with
        // index ids 2, 3 and 4. Each part also stores its own parentId pointing back here, so the
        // two directions are separate stored values: setting record on a LocalVideo does not by
        // itself set parent on that RecordPrivate.
        entityBuilder.property("recordId", "RecordPrivate", "record", PropertyType.Relation).id(20, 2988882536714527868L)
            .flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO).indexId(2, 8588226747835839375L);
        entityBuilder.property("editId", "EditPrivate", "edit", PropertyType.Relation).id(21, 7858643710620602340L)
            .flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO).indexId(3, 4264693166149624029L);
        entityBuilder.property("exposeId", "ExposePrivate", "expose", PropertyType.Relation).id(22, 1709149410282891775L)
            .flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO).indexId(4, 72574892188058263L);
        entityBuilder.entityDone();

        // VideoPlayStatus, entity id 9, has no relations and no index; its eight properties are
        // plain values, with modifyTime kept as a String while the play times and counts are
        // NOT_NULL longs.
        entityBuilder = modelBuilder.entity("VideoPlayStatus");
        entityBuilder.id(9, 2735814627530732259L).lastPropertyId(8, 8939899258585043256L);
        entityBuilder.flags(io.objectbox.model.EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("id", PropertyType.Long).id(1, 4621410139009678371L)
            .flags(PropertyFlags.ID);
        entityBuilder.property("resid", PropertyType.Long).id(2, 4712904690804108022L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("modifyTime", PropertyType.String).id(3, 2204607107443136906L);
        entityBuilder.property("oncePlayTime", PropertyType.Long).id(4, 7354238686961835791L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("totalPlayTime", PropertyType.Long).id(5, 5135758719597377371L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("recommendPlayTime", PropertyType.Long).id(6, 6654081962121894704L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("totalPlayCount", PropertyType.Long).id(7, 5407146385709190251L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("recommendPlayCount", PropertyType.Long).id(8, 8939899258585043256L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();

        // EditPrivate, entity id 10, places its parentId relation at id 23, in the middle of the
        // list, and mAudioRate to descAtModelJson follow at 24 to 27.
        entityBuilder = modelBuilder.entity("EditPrivate");
        // Because properties follow the relation, lastPropertyId here is 27 (descAtModelJson)
        // rather than the relation's id.
        entityBuilder.id(10, 3733801651923121977L).lastPropertyId(27, 2954409614016056752L);
        entityBuilder.flags(io.objectbox.model.EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("id", PropertyType.Long).id(1, 768712063331614596L)
            .flags(PropertyFlags.ID);
        entityBuilder.property("timestamp", PropertyType.Long).id(2, 8929354607413437538L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("modify", PropertyType.Long).id(3, 9036440930165399237L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("owner", PropertyType.String).id(4, 6857392440611338370L);
        entityBuilder.property("source", PropertyType.Int).id(5, 8065546013453373488L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("musicPath", PropertyType.String).id(6, 7492599806140005434L);
        entityBuilder.property("musicName", PropertyType.String).id(7, 3477286124483020378L);
        entityBuilder.property("musicId", PropertyType.Long).id(8, 3161308513704388100L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("beatConfigPath", PropertyType.String).id(9, 1736131866028197329L);
        entityBuilder.property("mLocalMusic", PropertyType.Int).id(10, 7097392524296727797L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mMusicStartTime", PropertyType.Int).id(11, 7705806470995273561L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mMusicSource", PropertyType.Int).id(12, 5868847644105900447L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mBackMusicPath", PropertyType.String).id(13, 6035418799814053121L);
        entityBuilder.property("mMagicAudioPath", PropertyType.String).id(14, 7142432433679402824L);
        entityBuilder.property("mMagicAudioStartTime", PropertyType.Int).id(15, 3980129573335585038L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mMagicAudioPathList", PropertyType.String).id(16, 3813142596803494212L);
        entityBuilder.property("mHasGameExpression", PropertyType.Bool).id(17, 1846558120206508068L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mVideoRate", PropertyType.Float).id(18, 6044942595138295968L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mMusicRate", PropertyType.Float).id(19, 3561683313697569182L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("effectName", PropertyType.String).id(20, 5763340645739426231L);
        entityBuilder.property("mEditFilterId", PropertyType.Int).id(21, 4781086298678188251L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("stickers", PropertyType.String).id(22, 195553253810736139L);
        // The same to-one link back to LocalVideo as RecordPrivate.parentId, indexed with index id
        // 5.
        entityBuilder.property("parentId", "LocalVideo", "parent", PropertyType.Relation).id(23, 3682116555730695092L)
            .flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO).indexId(5, 1341674913493542037L);
        entityBuilder.property("mAudioRate", PropertyType.Float).id(24, 5878750936873897511L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("artistName", PropertyType.String).id(25, 971317480015847553L);
        entityBuilder.property("mEffectConfigJson", PropertyType.String).id(26, 2304273433667410341L);
        entityBuilder.property("descAtModelJson", PropertyType.String).id(27, 2954409614016056752L);

        // A standalone to-many relation, not a property: its relation id and uid are the pair
        // given to lastRelationId, and its target is entity id 2 with RecoverEffectSession's uid.
        // Its links are kept in the store's relation data rather than in a column of either
        // entity, which is why EditPrivate has no property for mAddedEffects.
        entityBuilder.relation("mAddedEffects", 1, 6028538828087419188L, 2, 8986315542499064728L);
        entityBuilder.entityDone();

        // ExposePrivate, entity id 11, lists properties 1 to 67 with its parentId relation last.
        entityBuilder = modelBuilder.entity("ExposePrivate");
        // lastPropertyId 67 with this uid is that parentId relation.
        entityBuilder.id(11, 967997364611299883L).lastPropertyId(67, 4570807820446252664L);
        entityBuilder.flags(io.objectbox.model.EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("id", PropertyType.Long).id(1, 5158046098709811643L)
            .flags(PropertyFlags.ID);
        entityBuilder.property("timestamp", PropertyType.Long).id(2, 273274003142502529L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("modify", PropertyType.Long).id(3, 3248599401422146987L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("owner", PropertyType.String).id(4, 65847057806437447L);
        entityBuilder.property("resId", PropertyType.Long).id(5, 1479345954000133369L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("upCoverFileName", PropertyType.String).id(6, 6748688009472559353L);
        entityBuilder.property("upCoverToken", PropertyType.String).id(7, 9147879276281357416L);
        entityBuilder.property("upSrcFileName", PropertyType.String).id(8, 2476981506513429792L);
        entityBuilder.property("upSrcToken", PropertyType.String).id(9, 389027749977102629L);
        entityBuilder.property("upResUrl", PropertyType.String).id(10, 4283167420997978501L);
        entityBuilder.property("upSnapshotUrl", PropertyType.String).id(11, 4397430983090832761L);
        entityBuilder.property("bs2UploadTime", PropertyType.Long).id(12, 1944285668393089196L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("upVideoId", PropertyType.String).id(13, 2704236172309722997L);
        entityBuilder.property("upVideoType", PropertyType.Int).id(14, 7236341414234546662L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("upResourceType", PropertyType.Int).id(15, 4831618800456197224L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("upExtendInfo", PropertyType.String).id(16, 8007931511208559541L);
        entityBuilder.property("upResDesc", PropertyType.String).id(17, 4264622664862799087L);
        entityBuilder.property("upVideoGifIndex", PropertyType.Int).id(18, 8726526626416340961L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("upHashWaterMark", PropertyType.Int).id(19, 9024068371243784836L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("width", PropertyType.Int).id(20, 3076076812686523364L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("height", PropertyType.Int).id(21, 895168368185514799L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("src", PropertyType.String).id(22, 7781852854031444947L);
        entityBuilder.property("config", PropertyType.String).id(23, 8734562206601625361L);
        entityBuilder.property("musicId", PropertyType.Long).id(24, 8131144576411370440L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("music", PropertyType.String).id(25, 998725512658846498L);
        entityBuilder.property("musicBeatConfig", PropertyType.String).id(26, 6909253682571582580L);
        entityBuilder.property("videoRate", PropertyType.Float).id(27, 9099674163354921368L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("musicRate", PropertyType.Float).id(28, 8656401941860549788L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("musicStartTime", PropertyType.Int).id(29, 5973512978839635981L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("musicSource", PropertyType.Int).id(30, 5033235953695049836L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("backMusicPath", PropertyType.String).id(31, 7829344751567201006L);
        entityBuilder.property("magicAudioPath", PropertyType.String).id(32, 8008131668309232593L);
        entityBuilder.property("magicAudioStartTime", PropertyType.Int).id(33, 5801093571071001185L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mLocalMusic", PropertyType.Int).id(34, 7242663782192300385L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("cover", PropertyType.String).id(35, 5883201731696744485L);
        entityBuilder.property("dst", PropertyType.String).id(36, 3970560700402282642L);
        // Double maps to a Java double; duration and waterMarkDuration are the only Double
        // properties in the whole model.
        entityBuilder.property("duration", PropertyType.Double).id(37, 4273275776001365576L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("filter", PropertyType.String).id(38, 119774677635808576L);
        entityBuilder.property("filterName", PropertyType.String).id(39, 8256820337657759310L);
        entityBuilder.property("magicSound", PropertyType.String).id(40, 8805208663546375860L);
        entityBuilder.property("upDpi", PropertyType.String).id(41, 5252662740250740245L);
        entityBuilder.property("upDuration", PropertyType.Int).id(42, 6272214302954435181L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("upSize", PropertyType.Int).id(43, 1529303411548400654L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("upVideoMd5", PropertyType.String).id(44, 5766108113811525315L);
        entityBuilder.property("exportTime", PropertyType.Long).id(45, 1145879149162406985L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("gameDetail", PropertyType.String).id(46, 2785024656442104865L);
        entityBuilder.property("materialId", PropertyType.String).id(47, 2960466035037704749L);
        entityBuilder.property("materialType", PropertyType.String).id(48, 3354010604432471124L);
        entityBuilder.property("highQuality", PropertyType.Bool).id(49, 9158587713531949304L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("inspirations", PropertyType.String).id(50, 8358773433399409849L);
        entityBuilder.property("blurEffectPath", PropertyType.String).id(51, 4493890612840558114L);
        entityBuilder.property("blurVideoRatio", PropertyType.Float).id(52, 1328412689622337956L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("waterMarkDuration", PropertyType.Double).id(53, 5737598548870642077L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("waterMarkNick", PropertyType.String).id(54, 7715162128025518720L);
        entityBuilder.property("localExport", PropertyType.Int).id(55, 8596847375301817179L)
            .flags(PropertyFlags.NOT_NULL);
        // uploadWay is a String here but an Int in LocalVideo, so a property name shared between
        // entities does not imply a shared type.
        entityBuilder.property("uploadWay", PropertyType.String).id(56, 5497321336265767702L);
        entityBuilder.property("templateId", PropertyType.String).id(57, 8265822713307184606L);
        entityBuilder.property("materialInfo", PropertyType.String).id(58, 8375894740304212930L);
        entityBuilder.property("locationLongitude", PropertyType.String).id(59, 7694302775810878733L);
        entityBuilder.property("locationLatitude", PropertyType.String).id(60, 8934701502589797969L);
        entityBuilder.property("needSaveLocal", PropertyType.Bool).id(61, 8608551480409553018L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("miniAppCoverRotateAngle", PropertyType.Int).id(62, 744755044983575448L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("materailInfos", PropertyType.String).id(63, 7036247171463702285L);
        entityBuilder.property("metaJson", PropertyType.String).id(64, 9055638875906249164L);
        entityBuilder.property("playInfoJson", PropertyType.String).id(65, 4439346273409222160L);
        entityBuilder.property("playId", PropertyType.String).id(66, 3811688451462396600L);
        // The last relation property in the model: index id 6 with this uid is the pair repeated
        // in lastIndexId above.
        entityBuilder.property("parentId", "LocalVideo", "parent", PropertyType.Relation).id(67, 4570807820446252664L)
            .flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO).indexId(6, 5820307645047630799L);
        entityBuilder.entityDone();

        // UploadedMusic, entity id 12, is the entity that lastEntityId repeats; it has six
        // properties and no relations.
        entityBuilder = modelBuilder.entity("UploadedMusic");
        entityBuilder.id(12, 6640891220225267570L).lastPropertyId(6, 100047395982269249L);
        entityBuilder.flags(io.objectbox.model.EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("id", PropertyType.Long).id(1, 8259444156346478541L)
            .flags(PropertyFlags.ID);
        entityBuilder.property("name", PropertyType.String).id(2, 8938383792912530774L);
        entityBuilder.property("resourceUrl", PropertyType.String).id(3, 8365445133830957285L);
        entityBuilder.property("musicFilePath", PropertyType.String).id(4, 2921908122723188363L);
        entityBuilder.property("coverPath", PropertyType.String).id(5, 1019552261214916671L);
        // This duration is a NOT_NULL Long, while ExposePrivate.duration is a Double; each
        // property's type is set per entity.
        entityBuilder.property("duration", PropertyType.Long).id(6, 100047395982269249L)
            .flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();
        // build() encodes everything added to this ModelBuilder since it was created, so it comes
        // after the last entityDone().
        return modelBuilder.build();
    }
}
