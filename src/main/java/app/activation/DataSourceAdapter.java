/*
 * Wraps a DataHandler so it can be passed wherever a DataSource is expected, forwarding the
 * content type, the name and both streams to the handler without changing them.
 */
package app.activation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;

public class DataSourceAdapter implements DataSource {
  /**
   * Set once by the constructor; a null handler makes every forwarding method throw
   * NullPointerException.
   */
  public DataHandler handler;

  public DataSourceAdapter(final DataHandler handler) {
    super();
    this.handler = handler;
  }

  @Override
  public String getContentType() {
    return this.handler.getContentType();
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return this.handler.getInputStream();
  }

  @Override
  public String getName() {
    return this.handler.getName();
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    return this.handler.getOutputStream();
  }

}
