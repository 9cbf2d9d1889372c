package tv.athena.filetransfer.api;

import app.transfer.service.TransferService;

import tv.athena.core.axis.AxisProvider;

/**
 * Binds IFileTransferService to app.transfer.service.TransferService (@ServiceRegister); every
 * buildAxisPoint call builds a new instance.
 */
public final class IFileTransferService$$AxisBinder implements AxisProvider<IFileTransferService> {

  @Override
  public IFileTransferService buildAxisPoint(Class<IFileTransferService> spi) {
    return new TransferService();
  }
}
