/*
 * Common type for ticket content; getType tells callers which concrete class to expect.
 */
package com.fenreren.api.pr_api_base.model.printableElement;

import com.fenreren.api.pr_api_base.model.PrintableType;

public interface PrintableElement {

    PrintableType getType();
}
