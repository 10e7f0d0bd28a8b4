/*
 * Sends text to a vending machine with the SEND command's value prepended. USB and unlisted
 * connection kinds write the bytes through SendText and then close and dispose the port. Network
 * connections split the configured port string into host and port and write over a TCP socket on a
 * new thread. Internal connections send nothing.
 */
package com.selvorix.base.components.devices;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.persistence.fpDeviceCommand;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class fpDeviceVendingMachine extends fpBaseDevice {

    /**
     * Set by Cache_Commands and null when the model lacks SEND. In that case USB and unlisted
     * connections send nothing.
     */
    protected fpDeviceCommand COMMAND_SEND;
    /**
     * host and port are rewritten by parseHostAndPort before every network send and read later by
     * ClientThread.
     */
    public String host;
    public int port;

    public fpDeviceVendingMachine() {}
    public fpDeviceVendingMachine(fpBaseDevice copyFrom) {super(copyFrom); }

    public static int portOf(fpDeviceVendingMachine machine) {
        return machine.port;
    }

    public static String hostOf(fpDeviceVendingMachine machine) {
        return machine.host;
    }

    /**
     * Example: "vm:9100" gives host "vm" and port 9100. "vm", "a:b:c" or "vm:x" all give "" and 0.
     * In the last case host is set first and then reset by the catch block.
     */
    private void parseHostAndPort(String data) {
        String[] partes = data.split(":");
        if (partes.length == 2) {
            try {
                host = partes[0];
                port = Integer.parseInt(partes[1]);
            } catch (Exception e) {
                host = "";
                port = 0;
            }
        } else {
            host = "";
            port = 0;
        }
    }

    @Override
    public void Cache_Commands() {
        super.Cache_Commands();
        for (fpDeviceCommand item:this.getDeviceModel().getDeviceCommands().getCommands()) {
            if (item.getCommand().equals("SEND"))
                this.COMMAND_SEND = item;
        }
    }


//region DEVICE COMMANDS
    public class ClientThread implements Runnable {
        public byte[] assData;

        public ClientThread(byte[] data) {
            assData = data;
        }

        @Override
        public void run() {
            Socket socket = null;
            try {
                InetAddress serverAddr = InetAddress.getByName(fpDeviceVendingMachine.this.host);
                socket = new Socket(serverAddr, fpDeviceVendingMachine.this.port);
                byte[] array = pBasics.concat(COMMAND_SEND.getValueConverted().getBytes(),assData);
                OutputStream outStream = socket.getOutputStream();
                outStream.write(array, 0, array.length);
                outStream.flush();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            // The socket is closed outside the try block, so it is also closed after a failed
            // write.
            if (socket!= null) {
                try {
                    socket.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void Command_SendData(String data) {
        if (pBasics.isNotNullAndEmpty(data)){
            switch (getConnectionKind()) {
                case USB: {
                    if (COMMAND_SEND != null) {
                        // getBytes uses the platform default charset.
                        byte[] arrayData = data.getBytes();
                        SendText(pBasics.concat(COMMAND_SEND.getValueConverted().getBytes(), arrayData));
                        // The port is closed and disposed after every send on this path.
                        ClosePort();
                        DisposePort();
                    }
                    break;
                }
                case Network:
                    parseHostAndPort(getPort());
                    byte[] arrSend = data.getBytes();
                    // A new thread is used for each call. The method returns before the write
                    // finishes and does not report a failure.
                    new Thread(new ClientThread(arrSend)).start();
                    break;
                case Internal:
                    break;
                default: {
                    if (COMMAND_SEND != null) {
                        byte[] arrayData = data.getBytes();
                        SendText(pBasics.concat(COMMAND_SEND.getValueConverted().getBytes(), arrayData));
                        ClosePort();
                        DisposePort();
                    }
                    break;
                }
            }
        }
    }
    //endregion

//region TEST
    @Override
    public int Command_Test() {
        // Sends an empty string and always returns 0.
        Command_SendData("");
        return 0;
    }
//endregion

}
