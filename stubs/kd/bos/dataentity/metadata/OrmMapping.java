// Stand-in for the kd.bos platform's ORM declaration: maps a typed entity class onto the fields of a stored entity.
package kd.bos.dataentity.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface OrmMapping {

    /** The stored entity. */
    String entity();

    /** For an entry row class: the entry collection of the entity; the property mapped to "id" is the row id. */
    String entry() default "";

    /** For an entry row class: the property holding the parent record's id ("fid"). */
    String parent() default "";

    /** "property=field" pairs. */
    String[] fields();
}
