#!/bin/sh
# Installs the Debian packages that the build calls: aapt, the framework resources it links against, and unzip.
set -eu
if command -v aapt >/dev/null && command -v unzip >/dev/null &&
   [ -f /usr/share/android-framework-res/framework-res.apk ]; then
  exit 0
fi
apt-get update
DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends aapt android-framework-res unzip
