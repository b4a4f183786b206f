#!/bin/sh
# Host tools the Maven build calls (Debian 12): aapt + the API 29 framework resources it links
# against. Installs them only when missing.
set -e
if command -v aapt >/dev/null 2>&1 && [ -f /usr/share/android-framework-res/framework-res.apk ]; then
  exit 0
fi
apt-get update
DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends aapt android-framework-res
