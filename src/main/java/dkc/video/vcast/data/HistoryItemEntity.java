/*
 * Maps one row of the "history" table to a Java object through requery metadata. Each static
 * QueryAttribute ties a column name to two accessors: one reads or writes a private backing field,
 * the other reads or writes that field's PropertyState. The $TYPE descriptor gathers all thirteen
 * attributes together with a factory and a proxy provider, and each instance owns an EntityProxy
 * built from $TYPE. The public getters and setters never touch the fields directly; they pass an
 * attribute to the proxy, which goes through that attribute's accessors and so can track state per
 * column.
 */
package dkc.video.vcast.data;

import io.requery.meta.AttributeBuilder;
import io.requery.meta.QueryAttribute;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;
import io.requery.proxy.EntityProxy;
import io.requery.proxy.IntProperty;
import io.requery.proxy.LongProperty;
import io.requery.proxy.Property;
import io.requery.proxy.PropertyState;
import io.requery.util.function.Function;
import io.requery.util.function.Supplier;

/**
 * Implements HistoryItem for callers, while the values themselves are kept in private fields that
 * only the anonymous Property objects below reach.
 */
public class HistoryItemEntity implements HistoryItem {

    /**
     * Primary key in column "_id". It is marked generated and read-only, so its value is expected
     * to come from the store rather than from a setter, and this class offers none.
     */
    public static final QueryAttribute<HistoryItemEntity, Integer> ID =
        new AttributeBuilder<HistoryItemEntity, Integer>("_id", int.class)
            .setProperty(new IntProperty<HistoryItemEntity>() {
                @Override
                public Integer get(HistoryItemEntity entity) {
                    return entity.id;
                }
                @Override
                public void set(HistoryItemEntity entity, Integer value) {
                    // The backing field is a primitive int and cannot hold null, so a null is
                    // dropped and the field keeps its previous value, which is 0 on a fresh
                    // instance.
                    if (value != null) {
                        entity.id = value;
                    }
                }
                @Override
                public int getInt(HistoryItemEntity entity) {
                    return entity.id;
                }
                @Override
                public void setInt(HistoryItemEntity entity, int value) {
                    entity.id = value;
                }
            })
            .setPropertyName("getId")
            .setPropertyState(new Property<HistoryItemEntity, PropertyState>() {
                @Override
                public PropertyState get(HistoryItemEntity entity) {
                    return entity.$id_state;
                }
                @Override
                public void set(HistoryItemEntity entity, PropertyState value) {
                    entity.$id_state = value;
                }
            })
            .setKey(true)
            .setGenerated(true)
            .setReadOnly(true)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .build();

    /**
     * The column name "bigposter" differs from the Java field name. Queries use the column string,
     * while the proxy reaches the field through the Property below.
     */
    public static final QueryAttribute<HistoryItemEntity, String> BIG_POSTER_URL =
        new AttributeBuilder<HistoryItemEntity, String>("bigposter", String.class)
            .setProperty(new Property<HistoryItemEntity, String>() {
                @Override
                public String get(HistoryItemEntity entity) {
                    return entity.bigPosterUrl;
                }
                @Override
                public void set(HistoryItemEntity entity, String value) {
                    entity.bigPosterUrl = value;
                }
            })
            .setPropertyName("getBigPosterUrl")
            .setPropertyState(new Property<HistoryItemEntity, PropertyState>() {
                @Override
                public PropertyState get(HistoryItemEntity entity) {
                    return entity.$bigPosterUrl_state;
                }
                @Override
                public void set(HistoryItemEntity entity, PropertyState value) {
                    entity.$bigPosterUrl_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .build();

    /**
     * Same plain String mapping as BIG_POSTER_URL. A null is stored as given, because String
     * fields can hold it.
     */
    public static final QueryAttribute<HistoryItemEntity, String> EXTENSION =
        new AttributeBuilder<HistoryItemEntity, String>("extension", String.class)
            .setProperty(new Property<HistoryItemEntity, String>() {
                @Override
                public String get(HistoryItemEntity entity) {
                    return entity.extension;
                }
                @Override
                public void set(HistoryItemEntity entity, String value) {
                    entity.extension = value;
                }
            })
            .setPropertyName("getExtension")
            .setPropertyState(new Property<HistoryItemEntity, PropertyState>() {
                @Override
                public PropertyState get(HistoryItemEntity entity) {
                    return entity.$extension_state;
                }
                @Override
                public void set(HistoryItemEntity entity, PropertyState value) {
                    entity.$extension_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .build();

    /**
     * The column "mimetype" is all lower case, unlike the Java name mimeType.
     */
    public static final QueryAttribute<HistoryItemEntity, String> MIME_TYPE =
        new AttributeBuilder<HistoryItemEntity, String>("mimetype", String.class)
            .setProperty(new Property<HistoryItemEntity, String>() {
                @Override
                public String get(HistoryItemEntity entity) {
                    return entity.mimeType;
                }
                @Override
                public void set(HistoryItemEntity entity, String value) {
                    entity.mimeType = value;
                }
            })
            .setPropertyName("getMimeType")
            .setPropertyState(new Property<HistoryItemEntity, PropertyState>() {
                @Override
                public PropertyState get(HistoryItemEntity entity) {
                    return entity.$mimeType_state;
                }
                @Override
                public void set(HistoryItemEntity entity, PropertyState value) {
                    entity.$mimeType_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .build();

    /**
     * Plain nullable String column. Set stores the value as is, including null.
     */
    public static final QueryAttribute<HistoryItemEntity, String> QUALITY =
        new AttributeBuilder<HistoryItemEntity, String>("quality", String.class)
            .setProperty(new Property<HistoryItemEntity, String>() {
                @Override
                public String get(HistoryItemEntity entity) {
                    return entity.quality;
                }
                @Override
                public void set(HistoryItemEntity entity, String value) {
                    entity.quality = value;
                }
            })
            .setPropertyName("getQuality")
            .setPropertyState(new Property<HistoryItemEntity, PropertyState>() {
                @Override
                public PropertyState get(HistoryItemEntity entity) {
                    return entity.$quality_state;
                }
                @Override
                public void set(HistoryItemEntity entity, PropertyState value) {
                    entity.$quality_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .build();

    /**
     * Plain nullable String column named "title".
     */
    public static final QueryAttribute<HistoryItemEntity, String> TITLE =
        new AttributeBuilder<HistoryItemEntity, String>("title", String.class)
            .setProperty(new Property<HistoryItemEntity, String>() {
                @Override
                public String get(HistoryItemEntity entity) {
                    return entity.title;
                }
                @Override
                public void set(HistoryItemEntity entity, String value) {
                    entity.title = value;
                }
            })
            .setPropertyName("getTitle")
            .setPropertyState(new Property<HistoryItemEntity, PropertyState>() {
                @Override
                public PropertyState get(HistoryItemEntity entity) {
                    return entity.$title_state;
                }
                @Override
                public void set(HistoryItemEntity entity, PropertyState value) {
                    entity.$title_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .build();

    /**
     * Plain nullable String column named "subtitle". Its state field is declared last among the
     * state fields, but the order of field declarations does not affect the mapping.
     */
    public static final QueryAttribute<HistoryItemEntity, String> SUBTITLE =
        new AttributeBuilder<HistoryItemEntity, String>("subtitle", String.class)
            .setProperty(new Property<HistoryItemEntity, String>() {
                @Override
                public String get(HistoryItemEntity entity) {
                    return entity.subtitle;
                }
                @Override
                public void set(HistoryItemEntity entity, String value) {
                    entity.subtitle = value;
                }
            })
            .setPropertyName("getSubtitle")
            .setPropertyState(new Property<HistoryItemEntity, PropertyState>() {
                @Override
                public PropertyState get(HistoryItemEntity entity) {
                    return entity.$subtitle_state;
                }
                @Override
                public void set(HistoryItemEntity entity, PropertyState value) {
                    entity.$subtitle_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .build();

    /**
     * Plain nullable String column named "studio".
     */
    public static final QueryAttribute<HistoryItemEntity, String> STUDIO =
        new AttributeBuilder<HistoryItemEntity, String>("studio", String.class)
            .setProperty(new Property<HistoryItemEntity, String>() {
                @Override
                public String get(HistoryItemEntity entity) {
                    return entity.studio;
                }
                @Override
                public void set(HistoryItemEntity entity, String value) {
                    entity.studio = value;
                }
            })
            .setPropertyName("getStudio")
            .setPropertyState(new Property<HistoryItemEntity, PropertyState>() {
                @Override
                public PropertyState get(HistoryItemEntity entity) {
                    return entity.$studio_state;
                }
                @Override
                public void set(HistoryItemEntity entity, PropertyState value) {
                    entity.$studio_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .build();

    /**
     * Plain nullable String column named "thumbnail".
     */
    public static final QueryAttribute<HistoryItemEntity, String> THUMBNAIL =
        new AttributeBuilder<HistoryItemEntity, String>("thumbnail", String.class)
            .setProperty(new Property<HistoryItemEntity, String>() {
                @Override
                public String get(HistoryItemEntity entity) {
                    return entity.thumbnail;
                }
                @Override
                public void set(HistoryItemEntity entity, String value) {
                    entity.thumbnail = value;
                }
            })
            .setPropertyName("getThumbnail")
            .setPropertyState(new Property<HistoryItemEntity, PropertyState>() {
                @Override
                public PropertyState get(HistoryItemEntity entity) {
                    return entity.$thumbnail_state;
                }
                @Override
                public void set(HistoryItemEntity entity, PropertyState value) {
                    entity.$thumbnail_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .build();

    /**
     * Despite its name, this column is declared with setUnique(false), so the mapping itself
     * imposes no uniqueness on "uniqueid".
     */
    public static final QueryAttribute<HistoryItemEntity, String> UNIQUE_ID =
        new AttributeBuilder<HistoryItemEntity, String>("uniqueid", String.class)
            .setProperty(new Property<HistoryItemEntity, String>() {
                @Override
                public String get(HistoryItemEntity entity) {
                    return entity.uniqueId;
                }
                @Override
                public void set(HistoryItemEntity entity, String value) {
                    entity.uniqueId = value;
                }
            })
            .setPropertyName("getUniqueId")
            .setPropertyState(new Property<HistoryItemEntity, PropertyState>() {
                @Override
                public PropertyState get(HistoryItemEntity entity) {
                    return entity.$uniqueId_state;
                }
                @Override
                public void set(HistoryItemEntity entity, PropertyState value) {
                    entity.$uniqueId_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .build();

    /**
     * Plain nullable String column named "url".
     */
    public static final QueryAttribute<HistoryItemEntity, String> URL =
        new AttributeBuilder<HistoryItemEntity, String>("url", String.class)
            .setProperty(new Property<HistoryItemEntity, String>() {
                @Override
                public String get(HistoryItemEntity entity) {
                    return entity.url;
                }
                @Override
                public void set(HistoryItemEntity entity, String value) {
                    entity.url = value;
                }
            })
            .setPropertyName("getUrl")
            .setPropertyState(new Property<HistoryItemEntity, PropertyState>() {
                @Override
                public PropertyState get(HistoryItemEntity entity) {
                    return entity.$url_state;
                }
                @Override
                public void set(HistoryItemEntity entity, PropertyState value) {
                    entity.$url_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .build();

    /**
     * Stored as an int in column "islive" rather than as a boolean. The property name "isLive"
     * matches the int-returning getter below.
     */
    public static final QueryAttribute<HistoryItemEntity, Integer> LIVE =
        new AttributeBuilder<HistoryItemEntity, Integer>("islive", int.class)
            .setProperty(new IntProperty<HistoryItemEntity>() {
                @Override
                public Integer get(HistoryItemEntity entity) {
                    return entity.live;
                }
                @Override
                public void set(HistoryItemEntity entity, Integer value) {
                    // As with ID, a null is ignored because the int field cannot hold it.
                    if (value != null) {
                        entity.live = value;
                    }
                }
                @Override
                public int getInt(HistoryItemEntity entity) {
                    return entity.live;
                }
                @Override
                public void setInt(HistoryItemEntity entity, int value) {
                    entity.live = value;
                }
            })
            .setPropertyName("isLive")
            .setPropertyState(new Property<HistoryItemEntity, PropertyState>() {
                @Override
                public PropertyState get(HistoryItemEntity entity) {
                    return entity.$live_state;
                }
                @Override
                public void set(HistoryItemEntity entity, PropertyState value) {
                    entity.$live_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .build();

    /**
     * A long column named "usedTime". LongProperty adds the unboxed getLong/setLong path alongside
     * the boxed one.
     */
    public static final QueryAttribute<HistoryItemEntity, Long> USED_TIME =
        new AttributeBuilder<HistoryItemEntity, Long>("usedTime", long.class)
            .setProperty(new LongProperty<HistoryItemEntity>() {
                @Override
                public Long get(HistoryItemEntity entity) {
                    return entity.usedTime;
                }
                @Override
                public void set(HistoryItemEntity entity, Long value) {
                    // A null Long is skipped, so the primitive field keeps its last value, which
                    // is 0L on a new instance.
                    if (value != null) {
                        entity.usedTime = value;
                    }
                }
                @Override
                public long getLong(HistoryItemEntity entity) {
                    return entity.usedTime;
                }
                @Override
                public void setLong(HistoryItemEntity entity, long value) {
                    entity.usedTime = value;
                }
            })
            .setPropertyName("getUsedTime")
            .setPropertyState(new Property<HistoryItemEntity, PropertyState>() {
                @Override
                public PropertyState get(HistoryItemEntity entity) {
                    return entity.$usedTime_state;
                }
                @Override
                public void set(HistoryItemEntity entity, PropertyState value) {
                    entity.$usedTime_state = value;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .build();

    /**
     * Describes the table "history" to requery. Java runs static initializers in textual order, so
     * this must stay below the attribute declarations; if it were moved above them, addAttribute
     * would receive null references.
     */
    public static final Type<HistoryItemEntity> $TYPE =
    new TypeBuilder<>(HistoryItemEntity.class, "history")
        .setBaseType(HistoryItem.class)
        .setCacheable(true)
        .setImmutable(false)
        .setReadOnly(false)
        .setStateless(false)
        .setView(false)
        .setFactory(new Supplier<HistoryItemEntity>() {
            @Override
            public HistoryItemEntity get() {
                return new HistoryItemEntity();
            }
        })
        .setProxyProvider(new Function<HistoryItemEntity, EntityProxy<HistoryItemEntity>>() {
            @Override
            public EntityProxy<HistoryItemEntity> apply(HistoryItemEntity entity) {
                return entity.$proxy;
            }
        })
        .addAttribute(HistoryItemEntity.QUALITY)
        .addAttribute(HistoryItemEntity.BIG_POSTER_URL)
        .addAttribute(HistoryItemEntity.EXTENSION)
        .addAttribute(HistoryItemEntity.THUMBNAIL)
        .addAttribute(HistoryItemEntity.UNIQUE_ID)
        .addAttribute(HistoryItemEntity.SUBTITLE)
        .addAttribute(HistoryItemEntity.MIME_TYPE)
        .addAttribute(HistoryItemEntity.URL)
        .addAttribute(HistoryItemEntity.LIVE)
        .addAttribute(HistoryItemEntity.TITLE)
        .addAttribute(HistoryItemEntity.ID)
        .addAttribute(HistoryItemEntity.USED_TIME)
        .addAttribute(HistoryItemEntity.STUDIO)
        .build();

    /**
     * The proxy returns the boxed Integer from ID's accessor, and intValue unboxes it. There is no
     * matching setter because the key is generated and read-only.
     */
    @Override
    public int getId() {
        return $proxy.get(ID).intValue();
    }

    /**
     * Each String getter reads through the proxy instead of the field, so the proxy can act on the
     * attribute's state before returning the value.
     */
    @Override
    public String getBigPosterUrl() {
        return $proxy.get(BIG_POSTER_URL);
    }

    /**
     * Each setter writes through the proxy, which calls the attribute's set accessor and can
     * update the matching state field.
     */
    public void setBigPosterUrl(String bigPosterUrl) {
        $proxy.set(BIG_POSTER_URL, bigPosterUrl);
    }

    @Override
    public String getExtension() {
        return $proxy.get(EXTENSION);
    }

    public void setExtension(String extension) {
        $proxy.set(EXTENSION, extension);
    }

    @Override
    public String getMimeType() {
        return $proxy.get(MIME_TYPE);
    }

    public void setMimeType(String mimeType) {
        $proxy.set(MIME_TYPE, mimeType);
    }

    @Override
    public String getQuality() {
        return $proxy.get(QUALITY);
    }

    public void setQuality(String quality) {
        $proxy.set(QUALITY, quality);
    }

    @Override
    public String getTitle() {
        return $proxy.get(TITLE);
    }

    public void setTitle(String title) {
        $proxy.set(TITLE, title);
    }

    @Override
    public String getSubtitle() {
        return $proxy.get(SUBTITLE);
    }

    public void setSubtitle(String subtitle) {
        $proxy.set(SUBTITLE, subtitle);
    }

    @Override
    public String getStudio() {
        return $proxy.get(STUDIO);
    }

    public void setStudio(String studio) {
        $proxy.set(STUDIO, studio);
    }

    @Override
    public String getThumbnail() {
        return $proxy.get(THUMBNAIL);
    }

    public void setThumbnail(String thumbnail) {
        $proxy.set(THUMBNAIL, thumbnail);
    }

    @Override
    public String getUniqueId() {
        return $proxy.get(UNIQUE_ID);
    }

    public void setUniqueId(String uniqueId) {
        $proxy.set(UNIQUE_ID, uniqueId);
    }

    @Override
    public String getUrl() {
        return $proxy.get(URL);
    }

    public void setUrl(String url) {
        $proxy.set(URL, url);
    }

    /**
     * Returns the stored int as it is. The code does not limit it to any range, so callers should
     * not assume it is only 0 or 1.
     */
    @Override
    public int isLive() {
        return $proxy.get(LIVE).intValue();
    }

    /**
     * Boxes the primitive so that it goes through the generic proxy set. A boxed value here is
     * never null, so the null guard in LIVE's setter is never reached from this method.
     */
    public void setLive(int live) {
        $proxy.set(LIVE, Integer.valueOf(live));
    }

    /**
     * Same boxing path as setLive. This class defines no getter for USED_TIME; the value is read
     * only through the attribute or the proxy.
     */
    public void setUsedTime(long usedTime) {
        $proxy.set(USED_TIME, Long.valueOf(usedTime));
    }

    /**
     * Equality is delegated to the proxies, so the result depends on how EntityProxy compares, not
     * on object identity. Any object that is not a HistoryItemEntity is never equal.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof HistoryItemEntity && ((HistoryItemEntity) obj).$proxy.equals($proxy);
    }

    /**
     * Delegates to the same proxy as equals, so the two methods stay consistent with each other.
     */
    @Override
    public int hashCode() {
        return $proxy.hashCode();
    }

    /**
     * The text comes entirely from the proxy.
     */
    @Override
    public String toString() {
        return $proxy.toString();
    }

    /**
     * Built once per instance from this object and the static $TYPE, which is already initialized
     * by the time any instance exists. Marked transient, so Java serialization skips it.
     */
    private final transient EntityProxy<HistoryItemEntity> $proxy =
        new EntityProxy<>(this, $TYPE);
    /**
     * Backing fields for the attributes above. Their values are read and written only through the
     * anonymous Property objects, which the proxy calls.
     */
    private String bigPosterUrl;
    private String extension;
    /**
     * Holds 0 until a key is assigned through ID's accessors.
     */
    private int id;
    private String mimeType;
    private String quality;
    private String studio;
    private String subtitle;
    private String thumbnail;
    private String title;
    private String uniqueId;
    private String url;
    /**
     * Holds the raw int for "islive". It defaults to 0.
     */
    private int live;
    /**
     * Holds the raw long for "usedTime". It defaults to 0L.
     */
    private long usedTime;
    /**
     * One PropertyState per attribute, read and written only through the setPropertyState
     * accessors. Each one starts as null until the proxy sets it.
     */
    private PropertyState $bigPosterUrl_state;
    private PropertyState $extension_state;
    private PropertyState $id_state;
    private PropertyState $mimeType_state;
    private PropertyState $quality_state;
    private PropertyState $studio_state;
    private PropertyState $thumbnail_state;
    private PropertyState $title_state;
    private PropertyState $uniqueId_state;
    private PropertyState $url_state;
    private PropertyState $live_state;
    private PropertyState $usedTime_state;
    private PropertyState $subtitle_state;
}
