/*
 * Defines a requery entity for a favorites table: each static QueryAttribute ties a column name to
 * one private field through a Property accessor pair, plus a second accessor pair for that field's
 * PropertyState. $TYPE gathers all thirteen attributes, a factory and a proxy provider into the
 * entity type the library uses to build and read instances. Every public getter and setter goes
 * through the per-instance EntityProxy, which in turn reads or writes the raw field through the
 * matching attribute's Property. That lets the proxy track state per column, while the Property
 * accessors touch the fields directly so that no call loops back into the getters.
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
 * The interface getters are implemented here; the setters are added only on this class, so callers
 * must hold a FavoriteItemEntity to change a value.
 */
public class FavoriteItemEntity implements FavoriteItem {

    /**
     * Maps the "quality" column to the quality field; the anonymous Property is how the proxy gets
     * at the private field from outside an instance.
     */
    public static final QueryAttribute<FavoriteItemEntity, String> QUALITY =
            new AttributeBuilder<FavoriteItemEntity, String>("quality", String.class)
                    .setProperty(new Property<FavoriteItemEntity, String>() {
                        @Override
                        public String get(FavoriteItemEntity obj) {
                            // Reads the field directly rather than calling getQuality(), which
                            // itself asks the proxy and would recurse back here.
                            return obj.quality;
                        }

                        @Override
                        public void set(FavoriteItemEntity obj, String value) {
                            obj.quality = value;
                        }
                    })
                    .setPropertyName("getQuality")
                    .setPropertyState(new Property<FavoriteItemEntity, PropertyState>() {
                        @Override
                        public PropertyState get(FavoriteItemEntity obj) {
                            // Exposes the PropertyState slot for this column, where the proxy
                            // records state such as whether the value was loaded or modified.
                            return obj.$quality_state;
                        }

                        @Override
                        public void set(FavoriteItemEntity obj, PropertyState value) {
                            obj.$quality_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(true)
                    .setUnique(false)
                    .build();
    /**
     * Column name "bigposter" differs from the field name; the property name below links the
     * attribute to its interface getter.
     */
    public static final QueryAttribute<FavoriteItemEntity, String> BIG_POSTER_URL =
            new AttributeBuilder<FavoriteItemEntity, String>("bigposter", String.class)
                    .setProperty(new Property<FavoriteItemEntity, String>() {
                        @Override
                        public String get(FavoriteItemEntity obj) {
                            return obj.bigPosterUrl;
                        }

                        @Override
                        public void set(FavoriteItemEntity obj, String value) {
                            obj.bigPosterUrl = value;
                        }
                    })
                    .setPropertyName("getBigPosterUrl")
                    .setPropertyState(new Property<FavoriteItemEntity, PropertyState>() {
                        @Override
                        public PropertyState get(FavoriteItemEntity obj) {
                            return obj.$bigPosterUrl_state;
                        }

                        @Override
                        public void set(FavoriteItemEntity obj, PropertyState value) {
                            obj.$bigPosterUrl_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(true)
                    .setUnique(false)
                    .build();
    /**
     * Maps the "extension" column; same accessor pattern as QUALITY, with a nullable,
     * non-generated String.
     */
    public static final QueryAttribute<FavoriteItemEntity, String> EXTENSION =
            new AttributeBuilder<FavoriteItemEntity, String>("extension", String.class)
                    .setProperty(new Property<FavoriteItemEntity, String>() {
                        @Override
                        public String get(FavoriteItemEntity obj) {
                            return obj.extension;
                        }

                        @Override
                        public void set(FavoriteItemEntity obj, String value) {
                            obj.extension = value;
                        }
                    })
                    .setPropertyName("getExtension")
                    .setPropertyState(new Property<FavoriteItemEntity, PropertyState>() {
                        @Override
                        public PropertyState get(FavoriteItemEntity obj) {
                            return obj.$extension_state;
                        }

                        @Override
                        public void set(FavoriteItemEntity obj, PropertyState value) {
                            obj.$extension_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(true)
                    .setUnique(false)
                    .build();
    /**
     * Column "mimetype" is lower case without separator, unlike the field mimeType.
     */
    public static final QueryAttribute<FavoriteItemEntity, String> MIME_TYPE =
            new AttributeBuilder<FavoriteItemEntity, String>("mimetype", String.class)
                    .setProperty(new Property<FavoriteItemEntity, String>() {
                        @Override
                        public String get(FavoriteItemEntity obj) {
                            return obj.mimeType;
                        }

                        @Override
                        public void set(FavoriteItemEntity obj, String value) {
                            obj.mimeType = value;
                        }
                    })
                    .setPropertyName("getMimeType")
                    .setPropertyState(new Property<FavoriteItemEntity, PropertyState>() {
                        @Override
                        public PropertyState get(FavoriteItemEntity obj) {
                            return obj.$mimeType_state;
                        }

                        @Override
                        public void set(FavoriteItemEntity obj, PropertyState value) {
                            obj.$mimeType_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(true)
                    .setUnique(false)
                    .build();
    /**
     * Maps the "title" column to the title field.
     */
    public static final QueryAttribute<FavoriteItemEntity, String> TITLE =
            new AttributeBuilder<FavoriteItemEntity, String>("title", String.class)
                    .setProperty(new Property<FavoriteItemEntity, String>() {
                        @Override
                        public String get(FavoriteItemEntity obj) {
                            return obj.title;
                        }

                        @Override
                        public void set(FavoriteItemEntity obj, String value) {
                            obj.title = value;
                        }
                    })
                    .setPropertyName("getTitle")
                    .setPropertyState(new Property<FavoriteItemEntity, PropertyState>() {
                        @Override
                        public PropertyState get(FavoriteItemEntity obj) {
                            return obj.$title_state;
                        }

                        @Override
                        public void set(FavoriteItemEntity obj, PropertyState value) {
                            obj.$title_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(true)
                    .setUnique(false)
                    .build();
    /**
     * Maps the "subtitle" column to the subtitle field.
     */
    public static final QueryAttribute<FavoriteItemEntity, String> SUBTITLE =
            new AttributeBuilder<FavoriteItemEntity, String>("subtitle", String.class)
                    .setProperty(new Property<FavoriteItemEntity, String>() {
                        @Override
                        public String get(FavoriteItemEntity obj) {
                            return obj.subtitle;
                        }

                        @Override
                        public void set(FavoriteItemEntity obj, String value) {
                            obj.subtitle = value;
                        }
                    })
                    .setPropertyName("getSubtitle")
                    .setPropertyState(new Property<FavoriteItemEntity, PropertyState>() {
                        @Override
                        public PropertyState get(FavoriteItemEntity obj) {
                            return obj.$subtitle_state;
                        }

                        @Override
                        public void set(FavoriteItemEntity obj, PropertyState value) {
                            obj.$subtitle_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(true)
                    .setUnique(false)
                    .build();
    /**
     * Maps the "studio" column to the studio field.
     */
    public static final QueryAttribute<FavoriteItemEntity, String> STUDIO =
            new AttributeBuilder<FavoriteItemEntity, String>("studio", String.class)
                    .setProperty(new Property<FavoriteItemEntity, String>() {
                        @Override
                        public String get(FavoriteItemEntity obj) {
                            return obj.studio;
                        }

                        @Override
                        public void set(FavoriteItemEntity obj, String value) {
                            obj.studio = value;
                        }
                    })
                    .setPropertyName("getStudio")
                    .setPropertyState(new Property<FavoriteItemEntity, PropertyState>() {
                        @Override
                        public PropertyState get(FavoriteItemEntity obj) {
                            return obj.$studio_state;
                        }

                        @Override
                        public void set(FavoriteItemEntity obj, PropertyState value) {
                            obj.$studio_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(true)
                    .setUnique(false)
                    .build();
    /**
     * Maps the "thumbnail" column to the thumbnail field.
     */
    public static final QueryAttribute<FavoriteItemEntity, String> THUMBNAIL =
            new AttributeBuilder<FavoriteItemEntity, String>("thumbnail", String.class)
                    .setProperty(new Property<FavoriteItemEntity, String>() {
                        @Override
                        public String get(FavoriteItemEntity obj) {
                            return obj.thumbnail;
                        }

                        @Override
                        public void set(FavoriteItemEntity obj, String value) {
                            obj.thumbnail = value;
                        }
                    })
                    .setPropertyName("getThumbnail")
                    .setPropertyState(new Property<FavoriteItemEntity, PropertyState>() {
                        @Override
                        public PropertyState get(FavoriteItemEntity obj) {
                            return obj.$thumbnail_state;
                        }

                        @Override
                        public void set(FavoriteItemEntity obj, PropertyState value) {
                            obj.$thumbnail_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(true)
                    .setUnique(false)
                    .build();
    /**
     * Column "uniqueid"; it is built with setUnique(false), so this attribute declares no
     * uniqueness constraint of its own.
     */
    public static final QueryAttribute<FavoriteItemEntity, String> UNIQUE_ID =
            new AttributeBuilder<FavoriteItemEntity, String>("uniqueid", String.class)
                    .setProperty(new Property<FavoriteItemEntity, String>() {
                        @Override
                        public String get(FavoriteItemEntity obj) {
                            return obj.uniqueId;
                        }

                        @Override
                        public void set(FavoriteItemEntity obj, String value) {
                            obj.uniqueId = value;
                        }
                    })
                    .setPropertyName("getUniqueId")
                    .setPropertyState(new Property<FavoriteItemEntity, PropertyState>() {
                        @Override
                        public PropertyState get(FavoriteItemEntity obj) {
                            return obj.$uniqueId_state;
                        }

                        @Override
                        public void set(FavoriteItemEntity obj, PropertyState value) {
                            obj.$uniqueId_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(true)
                    .setUnique(false)
                    .build();
    /**
     * Maps the "url" column to the url field.
     */
    public static final QueryAttribute<FavoriteItemEntity, String> URL =
            new AttributeBuilder<FavoriteItemEntity, String>("url", String.class)
                    .setProperty(new Property<FavoriteItemEntity, String>() {
                        @Override
                        public String get(FavoriteItemEntity obj) {
                            return obj.url;
                        }

                        @Override
                        public void set(FavoriteItemEntity obj, String value) {
                            obj.url = value;
                        }
                    })
                    .setPropertyName("getUrl")
                    .setPropertyState(new Property<FavoriteItemEntity, PropertyState>() {
                        @Override
                        public PropertyState get(FavoriteItemEntity obj) {
                            return obj.$url_state;
                        }

                        @Override
                        public void set(FavoriteItemEntity obj, PropertyState value) {
                            obj.$url_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(true)
                    .setUnique(false)
                    .build();
    /**
     * Column "islive" is stored as an int, not a boolean; IntProperty adds primitive accessors
     * beside the boxed ones.
     */
    public static final QueryAttribute<FavoriteItemEntity, Integer> LIVE =
            new AttributeBuilder<FavoriteItemEntity, Integer>("islive", int.class)
                    .setProperty(new IntProperty<FavoriteItemEntity>() {
                        @Override
                        public Integer get(FavoriteItemEntity obj) {
                            return obj.live;
                        }

                        @Override
                        public void set(FavoriteItemEntity obj, Integer value) {
                            // The field is a primitive int, so a null from the boxed setter is
                            // ignored and the previous value stays; e.g. live 1, set(null) leaves
                            // 1.
                            if (value != null) obj.live = value;
                        }

                        @Override
                        public int getInt(FavoriteItemEntity obj) {
                            // Primitive path lets the proxy read the int without boxing it.
                            return obj.live;
                        }

                        @Override
                        public void setInt(FavoriteItemEntity obj, int value) {
                            obj.live = value;
                        }
                    })
                    .setPropertyName("isLive")
                    .setPropertyState(new Property<FavoriteItemEntity, PropertyState>() {
                        @Override
                        public PropertyState get(FavoriteItemEntity obj) {
                            return obj.$live_state;
                        }

                        @Override
                        public void set(FavoriteItemEntity obj, PropertyState value) {
                            obj.$live_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(true)
                    .setUnique(false)
                    .build();
    /**
     * Column "usedTime" holds a long, with LongProperty giving boxed and primitive accessors.
     */
    public static final QueryAttribute<FavoriteItemEntity, Long> USED_TIME =
            new AttributeBuilder<FavoriteItemEntity, Long>("usedTime", long.class)
                    .setProperty(new LongProperty<FavoriteItemEntity>() {
                        @Override
                        public Long get(FavoriteItemEntity obj) {
                            return obj.usedTime;
                        }

                        @Override
                        public void set(FavoriteItemEntity obj, Long value) {
                            // Same guard as LIVE: a null Long cannot go into the primitive field,
                            // so the old value, 0 on a new instance, is kept.
                            if (value != null) {
                                obj.usedTime = value;
                            }
                        }

                        @Override
                        public long getLong(FavoriteItemEntity obj) {
                            // Unboxed read used when the proxy asks for a primitive long.
                            return obj.usedTime;
                        }

                        @Override
                        public void setLong(FavoriteItemEntity obj, long value) {
                            obj.usedTime = value;
                        }
                    })
                    .setPropertyName("getUsedTime")
                    .setPropertyState(new Property<FavoriteItemEntity, PropertyState>() {
                        @Override
                        public PropertyState get(FavoriteItemEntity obj) {
                            return obj.$usedTime_state;
                        }

                        @Override
                        public void set(FavoriteItemEntity obj, PropertyState value) {
                            obj.$usedTime_state = value;
                        }
                    })
                    .setGenerated(false)
                    .setReadOnly(false)
                    .setLazy(false)
                    .setNullable(true)
                    .setUnique(false)
                    .build();
    /**
     * Column "_id" is the key; the field is a primitive int, so a new instance reports 0 until a
     * value is assigned.
     */
    public static final QueryAttribute<FavoriteItemEntity, Integer> ID =
            new AttributeBuilder<FavoriteItemEntity, Integer>("_id", int.class)
                    .setProperty(new IntProperty<FavoriteItemEntity>() {
                        @Override
                        public Integer get(FavoriteItemEntity obj) {
                            return obj.id;
                        }

                        @Override
                        public void set(FavoriteItemEntity obj, Integer value) {
                            // Null is skipped so the primitive id keeps its current value.
                            if (value != null) obj.id = value;
                        }

                        @Override
                        public int getInt(FavoriteItemEntity obj) {
                            return obj.id;
                        }

                        @Override
                        public void setInt(FavoriteItemEntity obj, int value) {
                            obj.id = value;
                        }
                    })
                    .setPropertyName("getId")
                    .setPropertyState(new Property<FavoriteItemEntity, PropertyState>() {
                        @Override
                        public PropertyState get(FavoriteItemEntity obj) {
                            return obj.$id_state;
                        }

                        @Override
                        public void set(FavoriteItemEntity obj, PropertyState value) {
                            obj.$id_state = value;
                        }
                    })
                    .setGenerated(true)
                    .setKey(true)
                    .setReadOnly(true)
                    .setLazy(false)
                    .setNullable(true)
                    .setUnique(false)
                    .build();

    /**
     * Registers the "favorites" table with FavoriteItem as base type and all thirteen attributes;
     * registration order differs from declaration order, and each column is added exactly once.
     */
    public static final Type<FavoriteItemEntity> $TYPE =
            new TypeBuilder<>(FavoriteItemEntity.class, "favorites")
                    .setBaseType(FavoriteItem.class)
                    .setCacheable(true)
                    .setImmutable(false)
                    .setReadOnly(false)
                    .setStateless(false)
                    .setView(false)
                    .setFactory(new Supplier<FavoriteItemEntity>() {
                        @Override
                        public FavoriteItemEntity get() {
                            return new FavoriteItemEntity();
                        }
                    })
                    .setProxyProvider(new Function<FavoriteItemEntity, EntityProxy<FavoriteItemEntity>>() {
                        @Override
                        public EntityProxy<FavoriteItemEntity> apply(FavoriteItemEntity entity) {
                            return entity.$proxy;
                        }
                    })

                    .addAttribute(QUALITY)
                    .addAttribute(BIG_POSTER_URL)
                    .addAttribute(EXTENSION)
                    .addAttribute(THUMBNAIL)
                    .addAttribute(UNIQUE_ID)
                    .addAttribute(SUBTITLE)
                    .addAttribute(MIME_TYPE)
                    .addAttribute(URL)
                    .addAttribute(LIVE)
                    .addAttribute(TITLE)
                    .addAttribute(ID)
                    .addAttribute(USED_TIME)
                    .addAttribute(STUDIO)
                    .build();
    /**
     * Backing fields, read and written by the attribute Property accessors; the public methods
     * reach them only via $proxy.
     */
    private int id;
    private String bigPosterUrl;
    private String extension;
    private String mimeType;
    private String quality;
    private String title;
    private String subtitle;
    private String studio;
    private String thumbnail;
    private String uniqueId;
    private String url;
    /**
     * Stored as 0/1-style int for the "islive" column; isLive() returns it unchanged.
     */
    private int live;
    private long usedTime;
    /**
     * One PropertyState per column, each reached only through the matching attribute's state
     * accessor.
     */
    private PropertyState $id_state;
    private PropertyState $bigPosterUrl_state;
    private PropertyState $extension_state;
    private PropertyState $mimeType_state;
    private PropertyState $quality_state;
    private PropertyState $title_state;
    private PropertyState $subtitle_state;
    private PropertyState $studio_state;
    private PropertyState $thumbnail_state;
    private PropertyState $uniqueId_state;
    private PropertyState $url_state;
    private PropertyState $live_state;
    private PropertyState $usedTime_state;
    /**
     * Built in the field initializer with the static $TYPE, which is already initialized by class
     * loading; transient keeps it out of Java serialization.
     */
    private final transient EntityProxy<FavoriteItemEntity> $proxy = new EntityProxy<>(this, $TYPE);

    /**
     * No-argument constructor used by the $TYPE factory; it sets no fields, so strings start null
     * and numbers 0.
     */
    public FavoriteItemEntity() {
    }

    @Override
    public int getId() {
        // The proxy returns an Integer, unboxed here to match the int signature.
        return $proxy.get(ID);
    }

    @Override
    public String getBigPosterUrl() {
        return $proxy.get(BIG_POSTER_URL);
    }

    /**
     * Goes through the proxy instead of assigning the field, so the proxy can record the change
     * for this column.
     */
    public void setBigPosterUrl(String bigPosterUrl) {
        $proxy.set(BIG_POSTER_URL, bigPosterUrl);
    }

    @Override
    public String getExtension() {
        // Each getter asks the proxy for its attribute, which in turn reads the field through the
        // attribute's Property.
        return $proxy.get(EXTENSION);
    }

    public void setExtension(String extension) {
        // Same proxy-routed write as the other setters; null is accepted since the attribute is
        // nullable.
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
        // Writes the "quality" column value through the proxy.
        $proxy.set(QUALITY, quality);
    }

    @Override
    public String getTitle() {
        return $proxy.get(TITLE);
    }

    public void setTitle(String title) {
        // Writes the "title" column value through the proxy.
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
        // Writes the "studio" column value through the proxy.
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
        // Writes the "uniqueid" column value through the proxy.
        $proxy.set(UNIQUE_ID, uniqueId);
    }

    @Override
    public String getUrl() {
        return $proxy.get(URL);
    }

    public void setUrl(String url) {
        // Writes the "url" column value through the proxy.
        $proxy.set(URL, url);
    }

    @Override
    public int isLive() {
        // Returns the raw int stored for "islive", unboxed from the proxy's Integer.
        return $proxy.get(LIVE);
    }

    public void setLive(int live) {
        // The int is boxed for the proxy call and reaches the field through LIVE's set accessor.
        $proxy.set(LIVE, live);
    }

    public void setUsedTime(long usedTime) {
        // The only public way to change usedTime; the value is boxed and passed to the proxy.
        $proxy.set(USED_TIME, usedTime);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is delegated to the two proxies, so it depends on whatever the proxy compares,
        // not on object identity.
        return obj instanceof FavoriteItemEntity &&
                ((FavoriteItemEntity) obj).$proxy.equals($proxy);
    }

    @Override
    public int hashCode() {
        // Delegates to the proxy so hashCode stays consistent with equals.
        return $proxy.hashCode();
    }

    @Override
    public String toString() {
        // Text comes from the proxy, not from the fields directly.
        return $proxy.toString();
    }
}
