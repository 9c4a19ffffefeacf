// Stand-in for Minecraft 1.21.1: net.minecraft.commands.arguments.selector.EntitySelectorParser. Reads @s, @p, @a, @r, @e, @n (without options), a player name or a UUID.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.UUID;

/**
 * Reads one argument token. An @ followed by a type letter gives an EntitySelector with that
 * type's result limit and entity scope. Any other string is tried as a UUID and, failing that,
 * accepted as a name of 1 to 16 characters. Unlike the game, this stub offers no suggestions, and
 * its errors are fixed English literals, not translatable text.
 */
public class EntitySelectorParser {
	public static final char SYNTAX_SELECTOR_START = '@';
	public static final SimpleCommandExceptionType ERROR_INVALID_NAME_OR_UUID = new SimpleCommandExceptionType(new LiteralMessage("Invalid name or UUID"));
	public static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR_TYPE = new DynamicCommandExceptionType(
			type -> new LiteralMessage("Unknown selector type '" + type + "'"));
	public static final SimpleCommandExceptionType ERROR_SELECTORS_NOT_ALLOWED = new SimpleCommandExceptionType(new LiteralMessage("Selector not allowed"));
	public static final SimpleCommandExceptionType ERROR_MISSING_SELECTOR_TYPE = new SimpleCommandExceptionType(new LiteralMessage("Missing selector type"));
	public static final DynamicCommandExceptionType ERROR_UNKNOWN_OPTION = new DynamicCommandExceptionType(
			option -> new LiteralMessage("Unknown option '" + option + "'"));
	private final StringReader reader;
	private final boolean allowSelectors;

	public EntitySelectorParser(StringReader reader, boolean allowSelectors) {
		this.reader = reader;
		this.allowSelectors = allowSelectors;
	}

	public EntitySelector parse() throws CommandSyntaxException {
		int start = reader.getCursor();
		if (reader.canRead() && reader.peek() == SYNTAX_SELECTOR_START) {
			if (!allowSelectors)
				throw ERROR_SELECTORS_NOT_ALLOWED.createWithContext(reader);
			reader.skip();
			if (!reader.canRead())
				throw ERROR_MISSING_SELECTOR_TYPE.createWithContext(reader);
			int typeStart = reader.getCursor();
			char type = reader.read();
			EntitySelector selector = switch (type) {
				case 's' -> new EntitySelector(1, true, 's', null, null);
				case 'p' -> new EntitySelector(1, false, 'p', null, null);
				case 'r' -> new EntitySelector(1, false, 'r', null, null);
				case 'a' -> new EntitySelector(EntitySelector.INFINITE, false, 'a', null, null);
				case 'e' -> new EntitySelector(EntitySelector.INFINITE, true, 'e', null, null);
				case 'n' -> new EntitySelector(1, true, 'n', null, null);
				default -> {
					reader.setCursor(typeStart);
					throw ERROR_UNKNOWN_SELECTOR_TYPE.createWithContext(reader, "@" + type);
				}
			};
			// Options such as [type=zombie] are not part of the stand-in; only an empty [] is read.
			if (reader.canRead() && reader.peek() == '[') {
				reader.skip();
				reader.skipWhitespace();
				if (reader.canRead() && reader.peek() == ']') {
					reader.skip();
				} else {
					int optionStart = reader.getCursor();
					String option = reader.readString();
					reader.setCursor(optionStart);
					throw ERROR_UNKNOWN_OPTION.createWithContext(reader, option);
				}
			}
			return selector;
		}
		String name = reader.readString();
		try {
			return new EntitySelector(1, true, (char) 0, null, UUID.fromString(name));
		} catch (IllegalArgumentException notUuid) {
			if (name.isEmpty() || name.length() > 16) {
				reader.setCursor(start);
				throw ERROR_INVALID_NAME_OR_UUID.createWithContext(reader);
			}
			return new EntitySelector(1, false, (char) 0, name, null);
		}
	}
}
