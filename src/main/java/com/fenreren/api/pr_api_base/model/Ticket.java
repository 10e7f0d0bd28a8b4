/*
 * A ticket gives its content as an ordered list of printable elements.
 */
package com.fenreren.api.pr_api_base.model;

import com.fenreren.api.pr_api_base.model.printableElement.PrintableElement;

import java.util.List;

public interface Ticket {
    List<PrintableElement> toPrint();
}
