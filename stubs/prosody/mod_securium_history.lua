-- Stand-in for the product server's history service (securium:history:opponents and
-- securium:history:list), which prosody lacks: it answers both from prosody's own message archive
-- (mod_mam's "archive" store). Items are numbered by their position in the archive with one
-- opponent; "id" in a list query is the last number seen, "time" a lower bound in seconds.
local st = require "util.stanza";
local jid_bare = require "util.jid".bare;

local archive = module:open_store("archive", "archive");

module:hook("iq-get/self/securium:history:opponents:query", function(event)
	local origin, stanza = event.origin, event.stanza;
	local query = stanza.tags[1];
	local since = tonumber(query.attr.time);
	local items, err = archive:find(origin.username, { start = since and since > 0 and since or nil });
	if not items then
		origin.send(st.error_reply(stanza, "cancel", "internal-server-error", err));
		return true;
	end
	local reply = st.reply(stanza):tag("opponents");
	local seen = {};
	for _, _, _, with in items do
		if with and not seen[with] then
			seen[with] = true;
			reply:tag("opponent", { jid = with }):up();
		end
	end
	origin.send(reply);
	return true;
end);

module:hook("iq-get/bare/securium:history:list:query", function(event)
	local origin, stanza = event.origin, event.stanza;
	if not origin.username then
		return;
	end
	local query = stanza.tags[1];
	local after = tonumber(query.attr.id) or 0;
	local count = tonumber(query.attr.count) or 20;
	local since = tonumber(query.attr.time);
	local items, err = archive:find(origin.username, { with = jid_bare(stanza.attr.to);
		start = since and since > 0 and since or nil });
	if not items then
		origin.send(st.error_reply(stanza, "cancel", "internal-server-error", err));
		return true;
	end
	local reply = st.reply(stanza):tag("history");
	local number, sent = 0, 0;
	for _, item, when in items do
		number = number + 1;
		if number > after and sent < count then
			sent = sent + 1;
			reply:tag("item", { id = tostring(number), time = tostring(math.floor(when)) })
				:add_child(item):up();
		end
	end
	origin.send(reply);
	return true;
end);
