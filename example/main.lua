-- A small app that uses every call of the plug-in; the README says how to run it.
local superawesome = require "plugin.superawesome"

local function listener(event)
  local fields = {}
  for _, key in ipairs({ "phase", "type", "placementId", "isError" }) do
    if event[key] ~= nil then
      fields[#fields + 1] = key .. "=" .. tostring(event[key])
    end
  end
  print(event.name .. " from " .. event.provider .. ": " .. table.concat(fields, " "))

  if event.phase == "loaded" then
    print("isLoaded(" .. event.placementId .. ") = " .. tostring(superawesome.isLoaded(event.placementId)))
    superawesome.show(event.placementId, { yAlign = "bottom", useParentalGate = false, closeVideoAtEnd = true })
  elseif event.phase == "displayed" and event.type == "banner" then
    superawesome.hide(event.placementId)
  end
end

superawesome.init(listener, { testMode = true })
superawesome.load("banner", "101", { bannerSize = "BANNER_90" })
superawesome.load("interstitial", "102")
superawesome.load("video", "103")
print("isLoaded(101) before it has loaded = " .. tostring(superawesome.isLoaded("101")))
