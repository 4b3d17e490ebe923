package com.Renrivo.android.slitte.web.chaynsCall.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The call's JSON must contain the key of at least one field marked this way. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JSONOptionalRequired
{
}
