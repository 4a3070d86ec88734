-- A short example game: it hears the system's runtime events, keeps a value and quits.
local torrerio = require "torrerio"
local persistence = require "plugin.tpnpersistence"

torrerio.setRuntimeEventDispatcher(function(event)
  print("event: " .. event.name .. " " .. tostring(event.type) .. (event.url and (" " .. event.url) or ""))
end)

function love.load()
  persistence.storeKey("greeting", "hello")
  print("stored greeting: " .. persistence.retrieveKey("greeting"))
end

local frames = 0
function love.update(dt)
  _flushNativeCallbacks()
  frames = frames + 1
  if frames == 30 then
    print("bye after " .. frames .. " frames")
    love.event.quit()
  end
end
