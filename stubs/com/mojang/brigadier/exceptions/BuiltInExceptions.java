// Stand-in for Brigadier: com.mojang.brigadier.exceptions.BuiltInExceptions. Brigadier's own messages.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/**
 * Because the provider lacks the float kinds, this stub builds no float bound or float reader
 * exceptions, unlike Brigadier's BuiltInExceptions.
 */
public class BuiltInExceptions implements BuiltInExceptionProvider {
	private static final Dynamic2CommandExceptionType DOUBLE_TOO_LOW = new Dynamic2CommandExceptionType((found, bound) -> new LiteralMessage(String.format("Double must not be less than %2$s, found %1$s", found, bound)));
	private static final Dynamic2CommandExceptionType DOUBLE_TOO_HIGH = new Dynamic2CommandExceptionType((found, bound) -> new LiteralMessage(String.format("Double must not be more than %2$s, found %1$s", found, bound)));
	private static final Dynamic2CommandExceptionType INTEGER_TOO_LOW = new Dynamic2CommandExceptionType((found, bound) -> new LiteralMessage(String.format("Integer must not be less than %2$s, found %1$s", found, bound)));
	private static final Dynamic2CommandExceptionType INTEGER_TOO_HIGH = new Dynamic2CommandExceptionType((found, bound) -> new LiteralMessage(String.format("Integer must not be more than %2$s, found %1$s", found, bound)));
	private static final Dynamic2CommandExceptionType LONG_TOO_LOW = new Dynamic2CommandExceptionType((found, bound) -> new LiteralMessage(String.format("Long must not be less than %2$s, found %1$s", found, bound)));
	private static final Dynamic2CommandExceptionType LONG_TOO_HIGH = new Dynamic2CommandExceptionType((found, bound) -> new LiteralMessage(String.format("Long must not be more than %2$s, found %1$s", found, bound)));
	private static final DynamicCommandExceptionType LITERAL_INCORRECT = new DynamicCommandExceptionType(value -> new LiteralMessage(String.format("Expected literal %s", value)));
	private static final SimpleCommandExceptionType READER_EXPECTED_START_OF_QUOTE = new SimpleCommandExceptionType(new LiteralMessage("Expected quote to start a string"));
	private static final SimpleCommandExceptionType READER_EXPECTED_END_OF_QUOTE = new SimpleCommandExceptionType(new LiteralMessage("Unclosed quoted string"));
	private static final DynamicCommandExceptionType READER_INVALID_ESCAPE = new DynamicCommandExceptionType(value -> new LiteralMessage(String.format("Invalid escape sequence '%s' in quoted string", value)));
	private static final DynamicCommandExceptionType READER_INVALID_BOOL = new DynamicCommandExceptionType(value -> new LiteralMessage(String.format("Invalid bool, expected true or false but found '%s'", value)));
	private static final DynamicCommandExceptionType READER_INVALID_INT = new DynamicCommandExceptionType(value -> new LiteralMessage(String.format("Invalid integer '%s'", value)));
	private static final SimpleCommandExceptionType READER_EXPECTED_INT = new SimpleCommandExceptionType(new LiteralMessage("Expected integer"));
	private static final DynamicCommandExceptionType READER_INVALID_LONG = new DynamicCommandExceptionType(value -> new LiteralMessage(String.format("Invalid long '%s'", value)));
	private static final SimpleCommandExceptionType READER_EXPECTED_LONG = new SimpleCommandExceptionType(new LiteralMessage("Expected long"));
	private static final DynamicCommandExceptionType READER_INVALID_DOUBLE = new DynamicCommandExceptionType(value -> new LiteralMessage(String.format("Invalid double '%s'", value)));
	private static final SimpleCommandExceptionType READER_EXPECTED_DOUBLE = new SimpleCommandExceptionType(new LiteralMessage("Expected double"));
	private static final SimpleCommandExceptionType READER_EXPECTED_BOOL = new SimpleCommandExceptionType(new LiteralMessage("Expected bool"));
	private static final DynamicCommandExceptionType READER_EXPECTED_SYMBOL = new DynamicCommandExceptionType(value -> new LiteralMessage(String.format("Expected '%s'", value)));
	private static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_COMMAND = new SimpleCommandExceptionType(new LiteralMessage("Unknown command"));
	private static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
	private static final SimpleCommandExceptionType DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR = new SimpleCommandExceptionType(new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));
	private static final DynamicCommandExceptionType DISPATCHER_PARSE_EXCEPTION = new DynamicCommandExceptionType(value -> new LiteralMessage(String.format("Could not parse command: %s", value)));

	@Override public Dynamic2CommandExceptionType doubleTooLow() { return DOUBLE_TOO_LOW; }
	@Override public Dynamic2CommandExceptionType doubleTooHigh() { return DOUBLE_TOO_HIGH; }
	@Override public Dynamic2CommandExceptionType integerTooLow() { return INTEGER_TOO_LOW; }
	@Override public Dynamic2CommandExceptionType integerTooHigh() { return INTEGER_TOO_HIGH; }
	@Override public Dynamic2CommandExceptionType longTooLow() { return LONG_TOO_LOW; }
	@Override public Dynamic2CommandExceptionType longTooHigh() { return LONG_TOO_HIGH; }
	@Override public DynamicCommandExceptionType literalIncorrect() { return LITERAL_INCORRECT; }
	@Override public SimpleCommandExceptionType readerExpectedStartOfQuote() { return READER_EXPECTED_START_OF_QUOTE; }
	@Override public SimpleCommandExceptionType readerExpectedEndOfQuote() { return READER_EXPECTED_END_OF_QUOTE; }
	@Override public DynamicCommandExceptionType readerInvalidEscape() { return READER_INVALID_ESCAPE; }
	@Override public DynamicCommandExceptionType readerInvalidBool() { return READER_INVALID_BOOL; }
	@Override public DynamicCommandExceptionType readerInvalidInt() { return READER_INVALID_INT; }
	@Override public SimpleCommandExceptionType readerExpectedInt() { return READER_EXPECTED_INT; }
	@Override public DynamicCommandExceptionType readerInvalidLong() { return READER_INVALID_LONG; }
	@Override public SimpleCommandExceptionType readerExpectedLong() { return READER_EXPECTED_LONG; }
	@Override public DynamicCommandExceptionType readerInvalidDouble() { return READER_INVALID_DOUBLE; }
	@Override public SimpleCommandExceptionType readerExpectedDouble() { return READER_EXPECTED_DOUBLE; }
	@Override public SimpleCommandExceptionType readerExpectedBool() { return READER_EXPECTED_BOOL; }
	@Override public DynamicCommandExceptionType readerExpectedSymbol() { return READER_EXPECTED_SYMBOL; }
	@Override public SimpleCommandExceptionType dispatcherUnknownCommand() { return DISPATCHER_UNKNOWN_COMMAND; }
	@Override public SimpleCommandExceptionType dispatcherUnknownArgument() { return DISPATCHER_UNKNOWN_ARGUMENT; }
	@Override public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() { return DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR; }
	@Override public DynamicCommandExceptionType dispatcherParseException() { return DISPATCHER_PARSE_EXCEPTION; }
}
