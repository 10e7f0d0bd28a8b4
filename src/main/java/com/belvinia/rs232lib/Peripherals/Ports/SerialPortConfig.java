/*
 * Holds serial settings in public fields with defaults: port "COM 1", 115200 baud, 8 data bits, no
 * parity, 1 stop bit and no flow control. Nested enums tie each choice to an int code, which the
 * port gets through getValue, and to a display label. Each enum maps back with fromValue and
 * fromString, which return null when nothing matches. Because getEntryNames is built from
 * toString, fromString accepts exactly the labels that toString produces.
 */
package com.belvinia.rs232lib.Peripherals.Ports;

public class SerialPortConfig {
		
		/**
		 * isValid checks only that the port is non-null and non-empty; its format is not checked.
		 */
		public String port = "COM 1";
		
		public BaudRate baudRate = BaudRate.BAUD_RATE_115200;
		public DataBits dataBits = DataBits.DATA_BITS_8;
		public Parity parity = Parity.PARITY_NONE;
		public StopBits stopBits = StopBits.STOP_BITS_1;
		public FlowControl flowControl = FlowControl.FLOW_CONTROL_NONE;
		
		public SerialPortConfig() {
			
		}
		
		public SerialPortConfig(BaudRate baudRate) {
			this.baudRate = baudRate;
		}
		
		public SerialPortConfig(BaudRate baudRate, FlowControl flowControl) {
			this.baudRate = baudRate;
			this.flowControl = flowControl;
		}
		
		/**
		 * A null argument leaves every default in place. Fields are copied by reference, and the
		 * enum constants cannot change.
		 */
		public SerialPortConfig(SerialPortConfig config) {
			if(config == null)
				return;
			
				
			this.port = config.port;
			this.baudRate = config.baudRate;
			this.dataBits = config.dataBits;
			this.parity = config.parity;
			this.stopBits = config.stopBits;
			this.flowControl = config.flowControl;
		}
		
		/**
		 * Any null field or an empty port gives false. port.equals runs only after port == null
		 * has been checked, because || evaluates left to right and stops at the first true.
		 */
		public boolean isValid() {
			if(port == null || baudRate == null || dataBits == null || parity == null || stopBits == null || flowControl == null || port.equals(""))
					return false;
			
			return true;
		}
		
		/**
		 * The int code is the rate in bits per second, e.g. BAUD_RATE_38400 has the code 38400.
		 */
		public enum BaudRate {
			BAUD_RATE_9600(9600),
			BAUD_RATE_19200(19200),
			BAUD_RATE_38400(38400),
			BAUD_RATE_57600(57600),
			BAUD_RATE_115200(115200);
			
			private int value;
			
			private BaudRate(int value) {
				this.value = value;
			}
			
			public int getValue() {
				return value;
			}
			
			/**
			 * Linear scan over getEntries. For example, fromValue(19200) gives BAUD_RATE_19200,
			 * while fromValue(4800) gives null.
			 */
			public static BaudRate fromValue(int scalar) {
				for (BaudRate baudRate : BaudRate.getEntries()) {
                    if (baudRate.getValue() == scalar) {
						return baudRate;
					}
				}
				return null;
			}
			
			/**
			 * Returns the code as decimal text, e.g. BAUD_RATE_57600 gives "57600", which is also
			 * the label that fromString matches.
			 */
			@Override
			public String toString() {
				BaudRate[] scalars = BaudRate.getEntries();
				for (int i = 0; i < scalars.length; i++) {
					return String.valueOf(getValue());
				}
				return null;
			}
			
			/**
			 * Calls strings[i].equals(str), so a null str returns null here. The other enums call
			 * str.equals, which throws NullPointerException on null.
			 */
			public static BaudRate fromString(String str) {
				BaudRate[] scalars = BaudRate.getEntries();
				// Names and constants line up by index because both come from the same getEntries
				// order.
				String[] strings = BaudRate.getEntryNames();
				for (int i = 0; i < strings.length; i++) {
					if (strings[i].equals(str)) {
						return scalars[i];
					}
				}
				return null;
			}
			
			public static String[] getEntryNames() {
				BaudRate[] scalars = BaudRate.getEntries();
				String[] strings = new String[scalars.length];
				for (int i = 0; i < scalars.length; i++) {
					strings[i] = scalars[i].toString();
				}
				return strings;
			}

            /**
             * Builds a new array on each call, so callers can change it without side effects. The
             * order sets the index pairing used by fromString.
             */
            public static BaudRate[] getEntries() {
                return new BaudRate[]{BAUD_RATE_9600, BAUD_RATE_19200, BAUD_RATE_38400, BAUD_RATE_57600, BAUD_RATE_115200};
            }
        }
		
		/**
		 * Labels are the bit counts as text ("7", "8"), so fromString("8") gives DATA_BITS_8.
		 */
		public enum DataBits {
			DATA_BITS_7(7),
			DATA_BITS_8(8);
			
		
			private int value;
			
			private DataBits(int value) {
				this.value = value;
			}
			
			public int getValue() {
				return value;
			}
			
			public static DataBits fromValue(int scalar) {
				for (DataBits dataBits : DataBits.getEntries()) {
                    if (dataBits.getValue() == scalar) {
						return dataBits;
					}
				}
				return null;
			}
			
			@Override
			public String toString() {
				DataBits[] scalars = DataBits.getEntries();
				for (int i = 0; i < scalars.length; i++) {
					return String.valueOf(getValue());
				}
				return null;
			}
			
			public static DataBits fromString(String str) {
				DataBits[] scalars = DataBits.getEntries();
				String[] strings = DataBits.getEntryNames();
				for (int i = 0; i < strings.length; i++) {
					if (str.equals(strings[i])) {
						return scalars[i];
					}
				}
				return null;
			}
			
			public static String[] getEntryNames() {
				DataBits[] scalars = DataBits.getEntries();
				String[] strings = new String[scalars.length];
				for (int i = 0; i < scalars.length; i++) {
					strings[i] = scalars[i].toString();
				}
				return strings;
			}

            public static DataBits[] getEntries() {
                return new DataBits[]{DATA_BITS_7, DATA_BITS_8};
            }
        }
		
		/**
		 * Codes 1 to 3 are passed to the native open as the parity argument. The labels "None",
		 * "Odd" and "Even" are what fromString expects.
		 */
		public enum Parity {
			PARITY_NONE(1),
			PARITY_ODD(2),
			PARITY_EVEN(3);
			
			private int value;
			
			private Parity(int value) {
				this.value = value;
			}
			
			public int getValue() {
				return value;
			
			}
			
			/**
			 * fromValue(0) or fromValue(4) gives null, because only the codes 1, 2 and 3 exist.
			 */
			public static Parity fromValue(int scalar) {
				for (Parity parity : Parity.getEntries()) {
                    if (parity.getValue() == scalar) {
						return parity;
					}
				}
				return null;
			}
			
			/**
			 * Each constant has its own fixed label, independent of its code.
			 */
			@Override
			public String toString() {
				Parity[] scalars = Parity.getEntries();
				for (int i = 0; i < scalars.length; i++) {
					switch(this) {
						case PARITY_NONE:
							return "None";
					
						case PARITY_ODD:
							return "Odd";
							
						case PARITY_EVEN:
							return "Even";
						default:
							break;
						}
				}
				return null;
			}
			
			/**
			 * The match is case-sensitive: "Odd" gives PARITY_ODD, "odd" gives null, and a null
			 * str throws NullPointerException.
			 */
			public static Parity fromString(String str) {
				Parity[] scalars = Parity.getEntries();
				String[] strings = Parity.getEntryNames();
				for (int i = 0; i < strings.length; i++) {
					if (str.equals(strings[i])) {
						return scalars[i];
					}
				}
				return null;
			}
			
			public static String[] getEntryNames() {
				Parity[] scalars = Parity.getEntries();
				String[] strings = new String[scalars.length];
				for (int i = 0; i < scalars.length; i++) {
					strings[i] = scalars[i].toString();
				}
				return strings;
			}

            public static Parity[] getEntries() {
                return new Parity[]{PARITY_NONE, PARITY_ODD, PARITY_EVEN};
            }
        }
		
		/**
		 * The code equals the stop-bit count, and toString renders it as "1" or "2".
		 */
		public enum StopBits {
			STOP_BITS_1(1),
			STOP_BITS_2(2);
			
			private int value;
			
			private StopBits(int value) {
				this.value = value;
			}
			
			public int getValue() {
				return value;
			
			}
			
			/**
			 * Codes other than 1 or 2 give null.
			 */
			public static StopBits fromValue(int scalar) {
				for (StopBits stopBits : StopBits.getEntries()) {
                    if (stopBits.getValue() == scalar) {
						return stopBits;
					}
				}
				return null;
			}
			
			@Override
			public String toString() {
				StopBits[] scalars = StopBits.getEntries();
				for (int i = 0; i < scalars.length; i++) {
					return String.valueOf(getValue());
				}
				return null;
			}
			
			public static StopBits fromString(String str) {
				StopBits[] scalars = StopBits.getEntries();
				String[] strings = StopBits.getEntryNames();
				for (int i = 0; i < strings.length; i++) {
					if (str.equals(strings[i])) {
						return scalars[i];
					}
				}
				return null;
			}
			
			public static String[] getEntryNames() {
				StopBits[] scalars = StopBits.getEntries();
				String[] strings = new String[scalars.length];
				for (int i = 0; i < scalars.length; i++) {
					strings[i] = scalars[i].toString();
				}
				return strings;
			}

            public static StopBits[] getEntries() {
                return new StopBits[]{STOP_BITS_1, STOP_BITS_2};
            }
        }
		
		/**
		 * Codes 1 and 2 go to the native open as the flowControl argument, with the labels "None"
		 * and "RTS/CTS".
		 */
		public enum FlowControl {
			FLOW_CONTROL_NONE(1),
			FLOW_CONTROL_RTS_CTS(2);

			private int value;
			
			private FlowControl(int value) {
				this.value = value;
			}
			
			public int getValue() {
				return value;
			
			}
			
			public static FlowControl fromValue(int scalar) {
				for (FlowControl flowControl : FlowControl.getEntries()) {
                    if (flowControl.getValue() == scalar) {
						return flowControl;
					}
				}
				return null;
			}
			
			@Override
			public String toString() {
				FlowControl[] scalars = FlowControl.getEntries();
				for (int i = 0; i < scalars.length; i++) {
					switch(this) {
						case FLOW_CONTROL_NONE:
							return "None";
					
						case FLOW_CONTROL_RTS_CTS:
							return "RTS/CTS";
						default:
							break;
						}
				}
				return null;
			}
			
			/**
			 * Only the exact text "None" or "RTS/CTS" matches; anything else gives null.
			 */
			public static FlowControl fromString(String str) {
				FlowControl[] scalars = FlowControl.getEntries();
				String[] strings = FlowControl.getEntryNames();
				for (int i = 0; i < strings.length; i++) {
					if (str.equals(strings[i])) {
						return scalars[i];
					}
				}
				return null;
			}
			
			public static String[] getEntryNames() {
				FlowControl[] scalars = FlowControl.getEntries();
				String[] strings = new String[scalars.length];
				for (int i = 0; i < scalars.length; i++) {
					strings[i] = scalars[i].toString();
				}
				return strings;
			}

            public static FlowControl[] getEntries() {
                return new FlowControl[]{FLOW_CONTROL_NONE, FLOW_CONTROL_RTS_CTS};
            }
        }
}
