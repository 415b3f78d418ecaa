package com.elsadex.libs.spa;

import java.io.Serializable;

/**
 * An order the host has already composed, handed over as EXTRA_PRERENDERED_ORDER and passed to the
 * page as extraData.FujifilmOrder (Gson form of its fields).
 */
public class PreRenderedOrder implements Serializable {
}
