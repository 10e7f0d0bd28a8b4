/*
 * Builds a template preview: after checking that data was set, it asks the TemplateManager to
 * generate the item list for the template and view name, then trims trailing text items with no
 * visible text. Images and non-blank text stop the trimming, so content before them is kept
 * intact.
 */
package com.selvorix.base.components.viewlib;

public class CustomViewEngine {

    public Object dataToPrint = null;

    public Object getDataToPrint() {
        return dataToPrint;
    }

    public void setDataToPrint(Object dataToPrint) {
        this.dataToPrint = dataToPrint;
    }

    public TemplateManager.TemplatePreview Print(TemplateManager viewTemplate, String Template, String paramViewName) throws Exception {
        return Print(viewTemplate, Template, paramViewName,0);
    }

    public TemplateManager.TemplatePreview Print(TemplateManager viewTemplate, String Template, String paramViewName, int maxWidth) throws Exception {
        TemplateManager.TemplatePreview aux;

        // The check runs before any template work, so a missing data object fails fast instead of
        // reaching GenerateRawData.
        if (dataToPrint == null)
            throw new Exception("Nothing to print!");

        aux = new TemplateManager.TemplatePreview();

        aux.TCI = viewTemplate.GenerateRawData(Template,paramViewName,dataToPrint);

        if (aux.TCI != null) {
            // Quitamos de la lista los últimos elementos de texto vacíos o nulos.
            while (aux.TCI.size() > 0) {
                TemplateManager.TemplateCreatedItem aux2 = aux.TCI.get(aux.TCI.size() - 1);

                if ((aux2._Image != null) || (aux2._TextImage != null))
                    break;

                if (aux2._AccessText == null)
                    break;

                if (aux2._AccessText.getText() != null) {
                    if (aux2._AccessText.getText().trim().length() == 0) {
                        aux.TCI.remove(aux.TCI.size() - 1);
                        continue;
                    }
                    else
                        break;
                }
                aux.TCI.remove(aux.TCI.size() - 1);
            }
        }

        return aux;
    }
}
